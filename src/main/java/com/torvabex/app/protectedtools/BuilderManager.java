/*
 * Hands out SimpleCircleButton builders that step through eight matching colour-and-image pairs,
 * one pair per call.
 */
package com.torvabex.app.protectedtools;

import com.torvabex.app.protectedtools.BoomButtons.SimpleCircleButton;

/**
 * Ready-made builders, each taking the next colour and image of the menu entries.
 */
public class BuilderManager {
    private static final int[] colors = {R.color.colorPrimerBoton, R.color.colorSegundoBoton, R.color.colorTercerBoton,
            R.color.colorCuartoBoton, R.color.colorQuintoBoton, R.color.colorSextoBoton, R.color.colorSeptimoBoton, R.color.colorOctavoBoton};
    private static final int[] images = {R.drawable.home, R.drawable.perfil, R.drawable.tag, R.drawable.alarma_boton,
            R.drawable.clientes, R.drawable.stock, R.drawable.distribuidores, R.drawable.chat};
    private static int next = 0;

    public static SimpleCircleButton.Builder getSimpleCircleButtonBuilder() {
        // The counter is static and never reset, so the calls cycle through the pairs: the ninth
        // call gets the first pair again. images must be at least as long as colors, because the
        // same index reads both.
        int i = next++ % colors.length;
        return new SimpleCircleButton.Builder().normalColorRes(colors[i]).normalImageRes(images[i]);
    }
}
