package com.torvabex.app.protectedtools.Clases;

/**
 * One stored location of a tag as UltimaLocalizacion.php returns it. Latitude and longitude stay
 * strings; callers parse them.
 */
public class TAG_Localizacion {

    private String Fecha;
    private String Latitud;
    private String Longitud;

    public TAG_Localizacion(String Fecha, String Latitud, String Longitud) {
        this.Fecha = Fecha;
        this.Latitud = Latitud;
        this.Longitud = Longitud;
    }

    public String getFecha() {
        return Fecha;
    }

    /**
     * Text such as "null" or an empty value only fails where a caller parses it as a number.
     */
    public String getLatitud() {
        return Latitud;
    }

    public String getLongitud() {
        return Longitud;
    }
}
