/*
 * Holds one client record as seven strings that the constructor sets all at once, each with its
 * own getter and setter. No field is checked or parsed, so any of them may be null or empty. The
 * two date fields stay as whatever text the caller supplied. CustomAdapterClientesDistribuidor
 * reads these getters to fill each client row.
 */
package com.torvabex.app.protectedtools.Clases;

public class Clientes {

    private String ID_Cliente;
    private String Nombre_Cliente;
    private String Apellidos_Cliente;
    private String DNI_Cliente;
    private String Creado_Por;
    /**
     * Kept as raw text with no parsing, so callers cannot compare or sort it as a date without
     * converting it first.
     */
    private String Fecha_Creacion_Cliente;
    private String Ultimo_Inicio_Cliente;

    /**
     * All seven arguments are strings assigned by position, so swapping two of them, such as name
     * and surname, still compiles but shows each value in the wrong row field.
     */
    public Clientes(String ID_Cliente, String Nombre_Cliente, String Apellidos_Cliente, String DNI_Cliente, String Creado_Por
    , String Fecha_Creacion_Cliente, String Ultimo_Inicio_Cliente) {
        this.ID_Cliente = ID_Cliente;
        this.Nombre_Cliente = Nombre_Cliente;
        this.Apellidos_Cliente = Apellidos_Cliente;
        this.DNI_Cliente = DNI_Cliente;
        this.Creado_Por = Creado_Por;
        this.Fecha_Creacion_Cliente = Fecha_Creacion_Cliente;
        this.Ultimo_Inicio_Cliente = Ultimo_Inicio_Cliente;
    }

    public String getID_Cliente() {
        return ID_Cliente;
    }

    public void setID_Cliente(String ID_Cliente) {
        this.ID_Cliente = ID_Cliente;
    }

    public String getNombre_Cliente() {
        return Nombre_Cliente;
    }

    public void setNombre_Cliente(String nombre_Cliente) {
        Nombre_Cliente = nombre_Cliente;
    }

    public String getApellidos_Cliente() {
        return Apellidos_Cliente;
    }

    public void setApellidos_Cliente(String apellidos_Cliente) {
        Apellidos_Cliente = apellidos_Cliente;
    }

    public String getDNI_Cliente() {
        return DNI_Cliente;
    }

    public void setDNI_Cliente(String DNI_Cliente) {
        this.DNI_Cliente = DNI_Cliente;
    }

    public String getCreado_Por() {
        return Creado_Por;
    }

    public void setCreado_Por(String creado_Por) {
        Creado_Por = creado_Por;
    }

    public String getFecha_Creacion_Cliente() {
        return Fecha_Creacion_Cliente;
    }

    public void setFecha_Creacion_Cliente(String fecha_Creacion_Cliente) {
        Fecha_Creacion_Cliente = fecha_Creacion_Cliente;
    }

    public String getUltimo_Inicio_Cliente() {
        return Ultimo_Inicio_Cliente;
    }

    public void setUltimo_Inicio_Cliente(String ultimo_Inicio_Cliente) {
        Ultimo_Inicio_Cliente = ultimo_Inicio_Cliente;
    }
}
