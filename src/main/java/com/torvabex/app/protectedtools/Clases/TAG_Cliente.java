package com.torvabex.app.protectedtools.Clases;

import java.io.Serializable;

/**
 * One of a client's tags as Tags_Cliente.php returns it. The fields carry the JSON keys' names and
 * are all strings, so Gson can fill the class straight from the answer. The text "null" marks an
 * absent value: no alert, no beacon, no logo.
 */
public class TAG_Cliente implements Serializable {

    /**
     * Serializable so the tag can travel as the Intent extra Tag_Data. Gson maps JSON keys to
     * field names directly, so renaming a field leaves it unfilled.
     */
    private String ID;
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
    /**
     * The text "null" here makes CustomAdapterMenuBeacon dim the entries that need a beacon.
     */
    private String ModeloBeacon;
    /**
     * Sent with the tag's ID to AsignarTag_BLE.php when the beacon is renamed.
     */
    private String MAC;
    private String FechaAsignacion;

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

    /**
     * Keeps this copy in step once the server has accepted a new description. It does not change
     * the server.
     */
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
