package com.torvabex.app.protectedtools.Clases;

/**
 * One open chat as CargarChatsActivos.php returns it: the other party's type (CLI, DST or ADM),
 * ID, name and logo, and the count of unread messages, all as strings.
 */
public class UsuariosChatExistente {

    private String Tipo_Usuario;
    private String ID_Usuario;
    private String Nombre_Usuario;
    private String Logo_Usuario;
    /**
     * The unread count kept as text; it must be parsed before comparing it with zero.
     */
    private String Pendientes;

    /**
     * Five strings in a row; the order is type, ID, name, logo, unread count.
     */
    public UsuariosChatExistente(String Tipo_Usuario, String ID_Usuario, String Nombre_Usuario, String Logo_Usuario,
                                 String Pendientes) {
        this.Tipo_Usuario = Tipo_Usuario;
        this.ID_Usuario = ID_Usuario;
        this.Nombre_Usuario = Nombre_Usuario;
        this.Logo_Usuario = Logo_Usuario;
        this.Pendientes = Pendientes;
    }

    public String getTipo_Usuario() {
        return Tipo_Usuario;
    }

    public String getID_Usuario() {
        return ID_Usuario;
    }

    public String getNombre_Usuario() {
        return Nombre_Usuario;
    }

    public String getPendientes() {
        return Pendientes;
    }
}
