/*
 * Holds a distributor record as three strings (ID, name and logo), which are set together by the
 * constructor and can each be replaced through its setter. No validation is done, so null or empty
 * values are stored exactly as given.
 */
package com.torvabex.app.protectedtools.Clases;

public class Distribuidores {

    private String ID;
    private String Nombre_Distribuidor;
    private String Logo_Distribuidor;


    public Distribuidores(String id, String nombre, String logo){
        this.ID = id;
        this.Nombre_Distribuidor = nombre;
        this.Logo_Distribuidor = logo;

    }


    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getNombre_Distribuidor() {
        return Nombre_Distribuidor;
    }

    public void setNombre_Distribuidor(String nombre_Distribuidor) {
        Nombre_Distribuidor = nombre_Distribuidor;
    }

    public String getLogo_Distribuidor() {
        return Logo_Distribuidor;
    }

    public void setLogo_Distribuidor(String logo_Distribuidor) {
        Logo_Distribuidor = logo_Distribuidor;
    }
}
