/*
 * Drives the boom menu of DistribuidorPantallaClientes under Robolectric. setUp starts
 * BackendDePrueba, sets the user in Singleton, builds the visible activity and waits for the
 * client list adapter. abrirMenu clicks the menu button, idles the main looper through the
 * animation and finds the BackgroundView attached to the content root. Each test then clicks a
 * button or the background. It checks that the background ends GONE with no children, and whether
 * a screen was started and this one finished.
 */
package com.torvabex.app.protectedtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torvabex.app.protectedtools.Clases.Singleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The boom menu of DistribuidorPantallaClientes: an entry opens its screen, the dim area only
 * closes the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BoomMenuButtonTest {
    private DistribuidorPantallaClientes pantalla;

    @Before
    public void setUp() throws Exception {
        // The client list comes from the backend, so it must be running before the activity is
        // built.
        BackendDePrueba.arrancar();
        // The user is set before the activity is built, so anything the screen reads from
        // Singleton during setup already holds it.
        Singleton.getInstance().setTipo_Usuario("distribuidor");
        Singleton.getInstance().setID_Usuario(1);
        Singleton.getInstance().setNombre("Prueba");
        pantalla = Robolectric.buildActivity(DistribuidorPantallaClientes.class).setup().visible().get();
        final ListView lista = pantalla.findViewById(R.id.listviewClientes);
        // The client list loads on another thread; let it finish first.
        BackendDePrueba.esperar(() -> lista.getAdapter() != null);
    }

    /** Taps the menu and runs its animation; returns the dim background holding the buttons. */
    private BackgroundView abrirMenu() {
        pantalla.findViewById(R.id.bmb).performClick();
        // Three seconds of main-looper time let the opening animation finish, so the buttons are
        // attached and visible.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ViewGroup contenido = pantalla.findViewById(android.R.id.content);
        for (int i = 0; i < contenido.getChildCount(); i++) {
            if (contenido.getChildAt(i) instanceof BackgroundView) {
                BackgroundView fondo = (BackgroundView) contenido.getChildAt(i);
                assertEquals(View.VISIBLE, fondo.getVisibility());
                // The count of eight pins the number of entries; adding or removing a menu entry
                // changes it.
                assertEquals(8, fondo.getChildCount());
                return fondo;
            }
        }
        // Reached when no child of the content root is a BackgroundView, meaning the menu never
        // opened.
        throw new AssertionError("no dim background");
    }

    @Test
    public void unaEntradaAbreSuPantalla() {
        BackgroundView fondo = abrirMenu();
        // Entry 3 is the history (changeBoomButton).
        fondo.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent siguiente = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(DistribuidorPantallaHistorial.class.getName(), siguiente.getComponent().getClassName());
        // Navigating away also finishes this screen, so it is not left behind the history screen.
        assertTrue(pantalla.isFinishing());
        assertEquals(View.GONE, fondo.getVisibility());
        assertEquals(0, fondo.getChildCount());
    }

    @Test
    public void elFondoCierraSinNavegar() {
        BackgroundView fondo = abrirMenu();
        fondo.performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, fondo.getVisibility());
        assertEquals(0, fondo.getChildCount());
        // Tapping the dim area only dismisses the menu: no intent is recorded and the screen keeps
        // running.
        assertNull(shadowOf(pantalla).getNextStartedActivity());
        assertFalse(pantalla.isFinishing());
    }
}
