/*
 * Holds one row of a distributor's tag list as plain strings, filled once through a single
 * nineteen-argument constructor and then read through getters. The client's identity, the tag's
 * machine data and its alert state all sit side by side in one flat object. Only some fields have
 * a getter. The description is the only value that can change after construction.
 */
package com.torvabex.app.protectedtools.Clases;

/**
 * One of a distributor's tags as Tags_Distribuidor.php returns it, all values kept as strings. The
 * text "null" marks an absent value: a tag with no client, no alert or no logo.
 */
public class TAG_Distribuidor {

    private String ID_Cliente;
    private String Nombre_Cliente;
    private String Apellidos_Cliente;
    private String NIF_Cliente;
    private String ID;
    private String Tipo_Maquina;
    private String Logo;
    private String Lote;
    private String Nombre_Distribuidor;
    private String Categoria;
    private String MaquinaNombre;
    private String Marca;
    private String Modelo;
    private String NumSerie;
    private String FechaAsignacion;
    private String Alerta;
    private String FechaAlerta;
    private String DescripcionAlerta;
    private String Descripcion;

    /**
     * The client's fields come first and the tag's ID fifth; the values are stored as given.
     */
    public TAG_Distribuidor(String ID_Cliente, String Nombre_Cliente, String Apellidos_Cliente, String NIF_Cliente,
                            String ID, String Tipo_Maquina, String Logo, String Lote, String Nombre_Distribuidor,
                            String Categoria, String MaquinaNombre, String Marca, String Modelo, String NumSerie,
                            String FechaAsignacion, String Alerta, String FechaAlerta, String DescripcionAlerta,
                            String Descripcion) {
        // Each field takes the same-named parameter. Since every parameter is a String, swapping
        // two arguments at a call site still compiles and silently misfiles values, so callers
        // must keep the declared order.
        this.ID_Cliente = ID_Cliente;
        this.Nombre_Cliente = Nombre_Cliente;
        this.Apellidos_Cliente = Apellidos_Cliente;
        this.NIF_Cliente = NIF_Cliente;
        this.ID = ID;
        this.Tipo_Maquina = Tipo_Maquina;
        this.Logo = Logo;
        this.Lote = Lote;
        this.Nombre_Distribuidor = Nombre_Distribuidor;
        this.Categoria = Categoria;
        this.MaquinaNombre = MaquinaNombre;
        this.Marca = Marca;
        this.Modelo = Modelo;
        this.NumSerie = NumSerie;
        this.FechaAsignacion = FechaAsignacion;
        this.Alerta = Alerta;
        this.FechaAlerta = FechaAlerta;
        this.DescripcionAlerta = DescripcionAlerta;
        this.Descripcion = Descripcion;
    }

    /**
     * Identifies the client that owns the tag. getID below identifies the tag itself, so the two
     * must not be confused.
     */
    public String getID_Cliente() {
        return ID_Cliente;
    }

    public String getNombre_Cliente() {
        return Nombre_Cliente;
    }

    public String getApellidos_Cliente() {
        return Apellidos_Cliente;
    }

    public String getID() {
        return ID;
    }

    public String getLogo() {
        return Logo;
    }

    public String getCategoria() {
        return Categoria;
    }

    public String getMaquinaNombre() {
        return MaquinaNombre;
    }

    public String getMarca() {
        return Marca;
    }

    public String getModelo() {
        return Modelo;
    }

    public String getNumSerie() {
        return NumSerie;
    }

    public String getAlerta() {
        return Alerta;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    /**
     * The only setter, so the description can be updated in place without rebuilding the whole
     * object. Every other field stays as the constructor set it.
     */
    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }
}
