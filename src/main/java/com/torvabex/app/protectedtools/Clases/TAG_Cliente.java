package com.torvabex.app.protectedtools.Clases;

import java.io.Serializable;

/**
 * One of a client's tags as Tags_Cliente.php returns it. The fields carry the JSON keys' names and
 * are all strings, so Gson can fill the class straight from the answer. The text "null" marks an
 * absent value: no alert, no beacon, no logo.
 */
public class TAG_Cliente implements Serializable {

    private String ID;
    private String ID_Cliente;
    private String Nombre_Cliente;
    private String Apellidos_Cliente;
    private String DNI_Cliente;
    private String Logo;
    private String Categoria;
    private String Categoria_en;
    private String Categoria_fr;
    private String MaquinaNombre;
    private String MaquinaNombre_en;
    private String MaquinaNombre_fr;
    private String Marca;
    private String Modelo;
    private String NumSerie;
    private String Descripcion;
    /**
     * "null" when the tag has no open alert, any other value (the tag's ID) when it has one.
     */
    private String Alerta;
    private String FechaAlerta;
    private String DescripcionAlerta;
    /**
     * The beacon's name, or "null" when no beacon is attached.
     */
    private String Beacon;
    private String ModeloBeacon;
    private String MajorBeacon;
    private String MAC;
    private String FechaAsignacion;
    private String Lote;
    private String Logo_Distribuidor;
    private String Nombre_Distribuidor;

    /**
     * Arguments in the order of the JSON keys; none is checked.
     */
    public TAG_Cliente(String ID, String ID_Cliente, String Nombre_Cliente, String Apellidos_Cliente, String DNI_Cliente,
                       String Logo, String Categoria, String Categoria_en, String Categoria_fr, String MaquinaNombre,
                       String MaquinaNombre_en, String MaquinaNombre_fr, String Marca, String Modelo, String NumSerie,
                       String Descripcion, String Alerta, String FechaAlerta, String DescripcionAlerta, String Beacon,
                       String ModeloBeacon, String MajorBeacon, String MAC, String FechaAsignacion, String Lote,
                       String Logo_Distribuidor, String Nombre_Distribuidor) {
        this.ID = ID;
        this.ID_Cliente = ID_Cliente;
        this.Nombre_Cliente = Nombre_Cliente;
        this.Apellidos_Cliente = Apellidos_Cliente;
        this.DNI_Cliente = DNI_Cliente;
        this.Logo = Logo;
        this.Categoria = Categoria;
        this.Categoria_en = Categoria_en;
        this.Categoria_fr = Categoria_fr;
        this.MaquinaNombre = MaquinaNombre;
        this.MaquinaNombre_en = MaquinaNombre_en;
        this.MaquinaNombre_fr = MaquinaNombre_fr;
        this.Marca = Marca;
        this.Modelo = Modelo;
        this.NumSerie = NumSerie;
        this.Descripcion = Descripcion;
        this.Alerta = Alerta;
        this.FechaAlerta = FechaAlerta;
        this.DescripcionAlerta = DescripcionAlerta;
        this.Beacon = Beacon;
        this.ModeloBeacon = ModeloBeacon;
        this.MajorBeacon = MajorBeacon;
        this.MAC = MAC;
        this.FechaAsignacion = FechaAsignacion;
        this.Lote = Lote;
        this.Logo_Distribuidor = Logo_Distribuidor;
        this.Nombre_Distribuidor = Nombre_Distribuidor;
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

    public String getCategoria_en() {
        return Categoria_en;
    }

    public String getCategoria_fr() {
        return Categoria_fr;
    }

    public String getMaquinaNombre() {
        return MaquinaNombre;
    }

    public String getMaquinaNombre_en() {
        return MaquinaNombre_en;
    }

    public String getMaquinaNombre_fr() {
        return MaquinaNombre_fr;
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

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public String getAlerta() {
        return Alerta;
    }

    public void setAlerta(String alerta) {
        Alerta = alerta;
    }

    public String getFechaAlerta() {
        return FechaAlerta;
    }

    public void setFechaAlerta(String fechaAlerta) {
        FechaAlerta = fechaAlerta;
    }

    public String getDescripcionAlerta() {
        return DescripcionAlerta;
    }

    public void setDescripcionAlerta(String descripcionAlerta) {
        DescripcionAlerta = descripcionAlerta;
    }

    public String getBeacon() {
        return Beacon;
    }

    public String getModeloBeacon() {
        return ModeloBeacon;
    }

    public String getMac() {
        return MAC;
    }

    public String getFechaAsignacion() {
        return FechaAsignacion;
    }
}
