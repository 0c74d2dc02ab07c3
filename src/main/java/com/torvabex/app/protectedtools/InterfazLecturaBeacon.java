package com.torvabex.app.protectedtools;

/**
 * Answers of LecturaBeacon's Bluetooth jobs to the screen that started them (set with
 * LecturaBeacon.setInterfaz).
 */
public interface InterfazLecturaBeacon {

    /**
     * The beacon's rename finished; false when it failed.
     */
    void NombreCambiado(boolean cambiado);

    /**
     * The pick-to-light job finished; false when it failed.
     */
    void PTLFinalizado(boolean finalizado);

    /**
     * The battery level read from the beacon's connection, as text; "-1" when it could not be read.
     */
    void NivelBateriaMac(String bateria);
}
