/*
 * Process-wide store of session and screen state: the user's type, name and id, the chat partner,
 * tag and beacon selections, scan results and two backend addresses. One eagerly built instance is
 * reached through getInstance, and every accessor reads or writes a field directly, with no
 * copying and no locking. Strings mostly start empty and lists start empty, but ID_Usuario,
 * ID_Usuario_Para_Chat and Nombre_Usuario_Para_Chat start null. State lasts only as long as the
 * process.
 */
package com.torvabex.app.protectedtools.Clases;

import android.bluetooth.le.ScanResult;

import java.util.ArrayList;

public class Singleton {

    /**
     * Built during class initialization, which the JVM runs once, so getInstance needs no lazy
     * check and never returns null.
     */
    private static Singleton singleton = new Singleton( );

    private String Tipo_Usuario;
    private String Nombre;
    private String Apellidos;
    private String URL;
    private String URL_Para_Fotos;
    private String CantidadTags;
    private String CantidadAlarmas;
    private String ID_Tag_Pulsado;
    /**
     * Null until setID_Usuario runs; MyRecyclerViewAdapter calls toString on it while binding chat
     * rows, so it must be set before a chat list is shown.
     */
    private Integer ID_Usuario;
    /**
     * Unlike Tipo_Usuario_Para_Chat, this field and Nombre_Usuario_Para_Chat get no default and
     * stay null until their setters run.
     */
    private String ID_Usuario_Para_Chat;
    private String Tipo_Usuario_Para_Chat;
    private String Nombre_Usuario_Para_Chat;

    /**
     * The constructor assigns these three lists again; they grow separately through addToArray,
     * addToArrayIDTag and addToArrayIDTipo, and nothing here keeps them the same length or clears
     * them.
     */
    private ArrayList<String> ID_List = null;
    private ArrayList<String> ID_Tag_List = null;
    private ArrayList<String> ID_Tipo_List = null;

    private Boolean GeneraColor;
    private String Categoria_Tag;
    private String Tipo_Tag;
    private String ModeloBeacon;
    /**
     * Holds Android BLE ScanResult objects; the setter swaps the whole list reference rather than
     * copying entries.
     */
    private ArrayList<ScanResult> beaconEscaneados;
    private ArrayList<String> misBeaconEscaneados;

    private ArrayList<String> BeaconGuardian_List;
    // MEDICION EN ULTIMA JUNTA
    private String TemperaturaHumedadJuntas;

    private Boolean estaEnSelfie;
    private Boolean desdeNuevoUsuario;

    //Creo instancia y agrego valores por defecto
    private Singleton(){
        ID_List = new ArrayList<String>();
        ID_Tag_List = new ArrayList<String>();
        ID_Tipo_List = new ArrayList<String>();
        Tipo_Usuario ="";
        Nombre = "";
        Apellidos = "";
        // The system properties backend.url and backend.fotos override the two addresses.
        URL = System.getProperty("backend.url", "https://app-backend.example/app/");
        URL_Para_Fotos = System.getProperty("backend.fotos", "https://app-backend.example/");
        CantidadTags = "";
        CantidadAlarmas = "";
        ID_Tag_Pulsado = "";
        Tipo_Usuario_Para_Chat = "";
        // GeneraColor is the one flag that defaults to true; estaEnSelfie and desdeNuevoUsuario
        // start false.
        GeneraColor = true;
        Categoria_Tag = "";
        Tipo_Tag = "";
        ModeloBeacon = "";
        beaconEscaneados = new ArrayList<ScanResult>();
        misBeaconEscaneados = new ArrayList<String>();
        BeaconGuardian_List = new ArrayList<String>();
        TemperaturaHumedadJuntas = "";

        estaEnSelfie = false;
        desdeNuevoUsuario = false;
    }

    public static Singleton getInstance() { return singleton; }

    public String getTemperaturaHumedadJuntas() {return TemperaturaHumedadJuntas;}
    public void setTemperaturaHumedadJuntas(String temperaturaHumedadJuntas) { TemperaturaHumedadJuntas = temperaturaHumedadJuntas; }

    /**
     * Returns the stored list itself, so a caller's add or clear changes what every other caller
     * sees.
     */
    public ArrayList<String> getArrayID() { return ID_List; }
    public void addToArray(String ID){ ID_List.add(ID); }

    public ArrayList<String> getArrayID_Tag() { return ID_Tag_List; }
    public void addToArrayIDTag(String ID_Tag){ ID_Tag_List.add(ID_Tag); }

    public ArrayList<String> getArrayID_Tipo() { return ID_Tipo_List; }
    public void addToArrayIDTipo(String Tipo){ ID_Tipo_List.add(Tipo); }

    public void setTipo_Usuario(String tipo){ Tipo_Usuario = tipo; }
    public String getTipo_Usuario(){ return Tipo_Usuario; }

    public void setNombre (String nom){ Nombre = nom; }
    public String getNombre(){ return Nombre; }

    public void setApellidos (String ape){ Apellidos = ape; }
    public String getApellidos(){ return Apellidos; }

    public String getURL_Para_Fotos(){ return URL_Para_Fotos; }
    public void setURL_Para_Fotos(String url){ URL_Para_Fotos = url; }

    /**
     * URL has no setter, so it stays at the constructor value (the literal, or backend.url when that
     * system property is set).
     */
    public String getURL() { return URL; }

    /**
     * A boxed Integer, so null is accepted and makes the id unset again.
     */
    public void setID_Usuario(Integer ID){ ID_Usuario = ID; }
    public Integer getID_Usuario(){ return ID_Usuario; }

    public String getCantidadTags() {return CantidadTags; }
    public void setCantidadTags(String cantidadtags) {CantidadTags = cantidadtags; }

    public String getCantidadAlarmas() {return CantidadAlarmas; }
    public void setCantidadAlarmas(String cantidadalarmas) {CantidadAlarmas = cantidadalarmas; }

    public String getID_Tag_Pulsado() {return ID_Tag_Pulsado; }
    public void setID_Tag_Pulsado(String ID) {ID_Tag_Pulsado = ID; }

    public String getTipo_Usuario_Para_Chat(){ return Tipo_Usuario_Para_Chat; }
    public void setTipo_Usuario_Para_Chat(String tipo){ Tipo_Usuario_Para_Chat = tipo; }

    public String getID_Usuario_Para_Chat(){ return ID_Usuario_Para_Chat; }
    public void setID_Usuario_Para_Chat(String ID){ ID_Usuario_Para_Chat = ID; }

    public String getNombre_Usuario_Para_Chat(){ return Nombre_Usuario_Para_Chat; }
    public void setNombre_Usuario_Para_Chat(String nombre){ Nombre_Usuario_Para_Chat = nombre; }

    public Boolean getGeneraColor(){ return GeneraColor; }
    public void setGeneraColor(Boolean color){ GeneraColor = color; }

    public String getCategoria_Tag(){ return Categoria_Tag; }
    public void setCategoria_Tag(String categoria){ Categoria_Tag = categoria; }

    public String getTipo_Tag(){ return  Tipo_Tag; }
    public void setTipo_Tag(String tipo){ Tipo_Tag = tipo; }

    public String getModeloBeacon(){ return  ModeloBeacon; }
    public void setModeloBeacon(String modelo){ ModeloBeacon = modelo; }

    public ArrayList<ScanResult> getBeaconEscaneados(){ return beaconEscaneados; }
    /**
     * Replaces the reference, so a list fetched earlier is no longer the stored one, and passing
     * null makes later getters return null.
     */
    public void setBeaconEscaneados(ArrayList<ScanResult> beaconEscaneados){ this.beaconEscaneados = beaconEscaneados; }

    public ArrayList<String> getMisBeaconEscaneados() {return misBeaconEscaneados;}
    public void setMisBeaconEscaneados(ArrayList<String> misBeaconEscaneados) {this.misBeaconEscaneados = misBeaconEscaneados;}

    public ArrayList<String> getBeaconGuardian_List() {return BeaconGuardian_List;}
    public void setBeaconGuardian_List(ArrayList<String> beaconGuardian_List) {BeaconGuardian_List = beaconGuardian_List;}

    public Boolean getEstaEnSelfie() { return estaEnSelfie; }
    public void setEstaEnSelfie(Boolean estaEnSelfie) { this.estaEnSelfie = estaEnSelfie; }

    public Boolean getDesdeNuevoUsuario() {return desdeNuevoUsuario;}
    public void setDesdeNuevoUsuario(Boolean desdeNuevoUsuario) {this.desdeNuevoUsuario = desdeNuevoUsuario;}
}
