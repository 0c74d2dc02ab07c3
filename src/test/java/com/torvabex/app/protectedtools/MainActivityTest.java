/*
 * Robolectric tests of the login screen, run against a test backend that is started once before
 * all tests. Each test opens MainActivity, takes the permission request it launches first, fills
 * user and password and clicks the button, then checks where the app went. A client account opens
 * the client menu and stores its ID in the Singleton, a distributor account opens the distributor
 * menu, and a wrong password or an empty field shows a toast and opens no screen.
 */
package com.torvabex.app.protectedtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.torvabex.app.protectedtools.Clases.Singleton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void arrancar() throws Exception {
        BackendDePrueba.arrancar();
    }

    /**
     * Taking the permission request with getNextStartedActivity removes it from the queue, so
     * later checks see only what the login opened.
     */
    private MainActivity entrar(String usuario, String password) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Al abrirse pide los permisos de ejecución.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        ((EditText) activity.findViewById(R.id.etUsuario)).setText(usuario);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnEntrar).performClick();
        return activity;
    }

    private Intent siguiente(MainActivity activity) throws Exception {
        // The next screen appears only after the login call answers, so this polls with peek,
        // which leaves the intent queued for the read below.
        BackendDePrueba.esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void clienteEntraEnSuMenu() throws Exception {
        Intent intent = siguiente(entrar("lucia", "1234"));
        assertEquals(ClienteMenuPrincipal.class.getName(), intent.getComponent().getClassName());
        // After a successful client login the Singleton holds the account's ID, here 1.
        assertEquals(Integer.valueOf(1), Singleton.getInstance().getID_Usuario());
    }

    @Test
    public void distribuidorEntraEnSuMenu() throws Exception {
        Intent intent = siguiente(entrar("levante", "1234"));
        assertEquals(DistribuidorMenuPrincipalActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void passwordIncorrectaSeRechaza() throws Exception {
        MainActivity activity = entrar("lucia", "4321");
        BackendDePrueba.esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.login_incorrecto), ShadowToast.getTextOfLatestToast());
        // Null here shows the login opened nothing, because entrar already took the permission
        // intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void campoVacioSeRechaza() {
        // There is no wait: the empty-field toast is already shown when the click returns.
        MainActivity activity = entrar("lucia", "");
        assertEquals(activity.getString(R.string.login_campos_vacios), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
