/*
 * Holds one chat message as eight strings: its id, sender and recipient type and id, text,
 * timestamp and read flag. All eight are set by position in the constructor and exposed through
 * plain getters and setters. Nothing is validated or parsed, so the timestamp and read flag
 * compare only as text.
 */
package com.torvabex.app.protectedtools.Clases;

public class Conversacion {

    private String ID_Mensaje;
    private String Sender_Tipo;
    private String Destinatario_Tipo;
    private String Destinatario_ID;
    private String Sender_ID;
    private String Mensaje;
    private String Fecha;
    /**
     * Leido is a string rather than a boolean, so any check on it must compare text values.
     */
    private String Leido;

    /**
     * The sender type comes second but the sender id comes fifth, after the recipient pair, so
     * callers must follow this exact parameter order; mixing up the two id arguments still
     * compiles, since both are strings.
     */
    public Conversacion(String id_mensaje, String sender_tipo, String destinatario_tipo, String destinatario_id,
                        String sender_id, String mensaje, String fecha, String leido) {
        this.ID_Mensaje = id_mensaje;
        this.Sender_Tipo = sender_tipo;
        this.Destinatario_Tipo = destinatario_tipo;
        this.Destinatario_ID = destinatario_id;
        this.Sender_ID = sender_id;
        this.Mensaje = mensaje;
        this.Fecha = fecha;
        this.Leido = leido;
    }

    public String getID_Mensaje() {
        return ID_Mensaje;
    }

    public void setID_Mensaje(String ID_Mensaje) {
        this.ID_Mensaje = ID_Mensaje;
    }

    public String getSender_Tipo() {
        return Sender_Tipo;
    }

    public void setSender_Tipo(String sender_Tipo) {
        Sender_Tipo = sender_Tipo;
    }

    public String getDestinatario_Tipo() {
        return Destinatario_Tipo;
    }

    public void setDestinatario_Tipo(String destinatario_Tipo) {
        Destinatario_Tipo = destinatario_Tipo;
    }

    public String getDestinatario_ID() {
        return Destinatario_ID;
    }

    public void setDestinatario_ID(String destinatario_ID) {
        Destinatario_ID = destinatario_ID;
    }

    public String getSender_ID() {
        return Sender_ID;
    }

    public void setSender_ID(String sender_ID) {
        Sender_ID = sender_ID;
    }

    public String getMensaje() {
        return Mensaje;
    }

    public void setMensaje(String mensaje) {
        Mensaje = mensaje;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public String getLeido() {
        return Leido;
    }

    public void setLeido(String leido) {
        Leido = leido;
    }
}
