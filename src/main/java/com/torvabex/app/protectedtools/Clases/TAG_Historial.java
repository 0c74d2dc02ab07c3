package com.torvabex.app.protectedtools.Clases;

/**
 * One entry of a tag's history as Get_Historial_Tag.php returns it, all values kept as strings.
 * Accion is "Creacion", "Actualizacion/Validacion" or another word for a closing entry.
 */
public class TAG_Historial {

    private String Fecha;
    private String CreadoPor_Tipo;
    private String CreadoPor_Nombre;
    private String CreadoPor_ID;
    /**
     * Any value other than "Creacion" and "Actualizacion/Validacion" counts as a closing entry.
     */
    private String Accion;
    private String Descripcion;

    /**
     * Six strings in a row; callers must pass them in this order.
     */
    public TAG_Historial(String Fecha, String CreadoPor_Tipo, String CreadoPor_Nombre, String CreadoPor_ID,
                         String Accion, String Descripcion) {
        this.Fecha = Fecha;
        this.CreadoPor_Tipo = CreadoPor_Tipo;
        this.CreadoPor_Nombre = CreadoPor_Nombre;
        this.CreadoPor_ID = CreadoPor_ID;
        this.Accion = Accion;
        this.Descripcion = Descripcion;
    }

    public String getFecha() {
        return Fecha;
    }

    public String getCreadoPor_Tipo() {
        return CreadoPor_Tipo;
    }

    public String getCreadoPor_Nombre() {
        return CreadoPor_Nombre;
    }

    public String getAccion() {
        return Accion;
    }

    public String getDescripcion() {
        return Descripcion;
    }
}
