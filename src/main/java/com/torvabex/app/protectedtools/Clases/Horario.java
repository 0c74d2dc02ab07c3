/*
 * Mutable holder for one schedule entry: an active flag, a beacon major value kept as a String,
 * and start and end hours as ints. The constructor and setters store values unchecked, so nothing
 * here makes horaInicio come before horaFin or keeps either in a range, and horarioActivo, a boxed
 * Boolean, may be null.
 */
package com.torvabex.app.protectedtools.Clases;

public class Horario {

    // DECLARACION DE VARIABLES
    private Boolean horarioActivo;
    private String majorBeacon;
    private int horaInicio;
    private int horaFin;

    // CONSTRUCTOR
    public Horario(Boolean horarioActivo, String majorBeacon, int horaInicio, int horaFin) {
        this.horarioActivo = horarioActivo;
        this.majorBeacon = majorBeacon;
        this.horaInicio = horaInicio;
        this.horaFin = horaFin;
    }

    // GETTER AND SETTER
    public Boolean getHorarioActivo() {
        return horarioActivo;
    }

    public void setHorarioActivo(Boolean horarioActivo) {
        this.horarioActivo = horarioActivo;
    }

    public String getMajorBeacon() {
        return majorBeacon;
    }

    public void setMajorBeacon(String majorBeacon) {
        this.majorBeacon = majorBeacon;
    }

    public int getHoraInicio() {
        return horaInicio;
    }

    public void setHoraInicio(int horaInicio) {
        this.horaInicio = horaInicio;
    }

    public int getHoraFin() {
        return horaFin;
    }

    public void setHoraFin(int horaFin) {
        this.horaFin = horaFin;
    }
}
