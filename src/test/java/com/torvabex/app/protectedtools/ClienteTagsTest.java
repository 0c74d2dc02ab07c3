/*
 * Covers a client's tag actions under Robolectric. ClienteTest.comoLucia signs in before each
 * test, and BackendDePrueba is started once. Screens are driven as a user would: the list
 * ClientePantallaTags, the BottomSheetDialog menu found or shown by menuDelTag, and
 * ClientePantallaInfoBeacon built by info with the tag as the "Tag_Data" extra. Server state is
 * checked by posting directly through alertaAbierta and ultimaAccion, and by reloading tags with
 * tagDelServidor. aceptar answers confirmation dialogs, and siguiente waits for and returns the
 * next started screen. Tests that mark a tag lost unmark it again, so later tests find it as
 * before.
 */
package com.torvabex.app.protectedtools;

import static com.torvabex.app.protectedtools.BackendDePrueba.conServidorLento;
import static com.torvabex.app.protectedtools.BackendDePrueba.esperar;
import static com.torvabex.app.protectedtools.BackendDePrueba.post;
import static com.torvabex.app.protectedtools.BeaconPantallasTest.UUID;
import static com.torvabex.app.protectedtools.BeaconPantallasTest.beacon;
import static com.torvabex.app.protectedtools.ClienteTest.T101;
import static com.torvabex.app.protectedtools.ClienteTest.T102;
import static com.torvabex.app.protectedtools.ClienteTest.lista;
import static com.torvabex.app.protectedtools.ClienteTest.posicion;
import static com.torvabex.app.protectedtools.ClienteTest.tagDelServidor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.torvabex.app.protectedtools.Clases.BottomSheetDialog;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Cliente;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Marking a tag lost and found from its menu (BottomSheetDialog) and from ClientePantallaInfoBeacon,
 * the menu's entries, and the info screen's battery and buttons. Tag 102 (lucia, Pro) and tag 105
 * (javier, no beacon); every test leaves its tag found again.
 */
@RunWith(RobolectricTestRunner.class)
public class ClienteTagsTest {
    /**
     * Built like T101 and T102: the shared UUID followed by "_105".
     */
    private static final String T105 = UUID + "_105";
    private Application app;

    @BeforeClass
    public static void backend() throws Exception {
        BackendDePrueba.arrancar();
    }

    @Before
    public void antes() {
        // Robolectric's application, used to build intents and to read screens started from any
        // activity.
        app = RuntimeEnvironment.getApplication();
        ClienteTest.comoLucia();
    }

    static boolean alertaAbierta(String id) throws Exception {
        // Counts the tag as having an open alert when its id appears anywhere in the first array
        // of the ActualizarListasServicioBeacon answer for client 1. It is a plain substring
        // match.
        return new JSONArray(post("ActualizarListasServicioBeacon", "IDCliente", "1")).getJSONArray(0).toString().contains(id);
    }

    static String ultimaAccion(String id) throws Exception {
        JSONArray h = new JSONArray(post("Get_Historial_Tag", "ID", id));
        // With an empty history, h.length() - 1 is -1 and getJSONObject throws JSONException.
        return h.getJSONObject(h.length() - 1).getString("Accion"); // newest last
    }

    /** Presses "yes" on the dialog on top (EZDialog's androidx AlertDialog or a framework one). */
    private static void aceptar() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Two AlertDialog classes can appear here, and casting to the wrong one throws
        // ClassCastException, so the type is checked first.
        Button si = d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        si.performClick();
        // The click reaches the dialog's listener through the main looper, so the looper is
        // drained before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BottomSheetDialog menuDelTag(FragmentActivity a, TAG_Cliente tag) {
        // Reuses a sheet the activity already shows under this tag name, such as one opened by a
        // row click. In that case the tag argument is ignored, which is why one caller passes
        // null.
        BottomSheetDialog sheet = (BottomSheetDialog) a.getSupportFragmentManager().findFragmentByTag("BottomSheetDialog");
        if (sheet == null) {
            android.os.Bundle b = new android.os.Bundle();
            b.putSerializable("bundle_data", tag);
            sheet = new BottomSheetDialog();
            sheet.setArguments(b);
            // Shown under the same name it is looked up by. The looper is then idled so the
            // sheet's view exists before requireView.
            sheet.show(a.getSupportFragmentManager(), "BottomSheetDialog");
            shadowOf(Looper.getMainLooper()).idle();
        }
        return sheet;
    }

    private Activity info(TAG_Cliente tag) {
        return Robolectric.buildActivity(ClientePantallaInfoBeacon.class,
                new Intent(app, ClientePantallaInfoBeacon.class).putExtra("Tag_Data", tag)).setup().get();
    }

    /** The next screen started, waiting for it when it follows a server answer. */
    private String siguiente() throws InterruptedException {
        // Peeking first keeps the wait from consuming the intent; getNextStartedActivity then
        // takes it.
        esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        // An intent with no component, such as the ACTION_VIEW one, is identified by its action.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    @Test
    public void elMenuDelTagLoMarcaPerdidoYEncontrado() throws Exception {
        ClientePantallaTags tags = Robolectric.buildActivity(ClientePantallaTags.class).setup().get();
        ListView l = lista(tags, R.id.listviewTagsBuscados);
        // A row click must record the tapped tag in Singleton. menuDelTag gets null because it
        // should find the sheet this click opened.
        l.performItemClick(null, posicion(l, T102), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(T102, Singleton.getInstance().getID_Tag_Pulsado());
        Button boton = menuDelTag(tags, null).requireView().findViewById(R.id.btnMarcarComoPerdido);

        // A slow server does not hold the screen: the answer turns the button afterwards.
        boton.performClick();
        conServidorLento(ClienteTagsTest::aceptar);
        // The label only turns to "unmark" once the answer arrives, so the test waits for it.
        esperar(() -> boton.getText().toString().equals(tags.getString(R.string.mb_desmarcar_como_perdido)));
        assertTrue(alertaAbierta(T102));
        // Marking lost must append "Creacion" as the tag's newest history action.
        assertEquals("Creacion", ultimaAccion(T102));

        boton.performClick();
        conServidorLento(ClienteTagsTest::aceptar);
        esperar(() -> boton.getText().toString().equals(tags.getString(R.string.mb_marcar_como_perdido)));
        // Unmarking must remove the tag id from the open-alert list.
        assertFalse(alertaAbierta(T102));
    }

    @Test
    public void cadaEntradaDelMenuDelTagAbreSuPantalla() throws Exception {
        // Written before any menu is built; the destination list below assumes it is on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("guardian", true).commit();
        TAG_Cliente tag = tagDelServidor("1", T102);
        // Destinations in menu order: entry i must open destinos[i]. The last entry starts an
        // ACTION_VIEW intent rather than a screen.
        String[] destinos = {ClientePantallaAlertaInteligente.class.getName(), ClientePantallaUltimaUbicacion.class.getName(),
                ClientePantallaInfoBeacon.class.getName(), ClientePantallaEditarBeacon.class.getName(),
                ClientePantallaHistorialBeacon.class.getName(), ClientePantallaBusca.class.getName(),
                ClientePantallaGuardian.class.getName(), ClientePantallaTemperatura.class.getName(),
                ClientePantallaCamara.class.getName(), ClientePantallaDoblePush.class.getName(), Ajustes.class.getName(),
                Intent.ACTION_VIEW};
        for (int i = 0; i < destinos.length; i++) {
            // A fresh host each round, so each entry is tried from a screen that has not already
            // navigated away.
            FragmentActivity host = Robolectric.buildActivity(ClientePantallaTags.class).setup().get();
            ListView entradas = menuDelTag(host, tag).requireView().findViewById(R.id.lvMB);
            entradas.performItemClick(null, i, i);
            assertEquals(destinos[i], siguiente());
        }
        // Cleared afterwards so the shared Singleton flag does not carry into other tests.
        Singleton.getInstance().setEstaEnSelfie(false);
    }

    @Test
    public void laFichaConBeaconLoMarcaPerdidoYEncontradoYVuelveAlMenu() throws Exception {
        Activity ficha = info(tagDelServidor("1", T102));
        Button boton = ficha.findViewById(R.id.btnMarcarComoPerdidoInfoPant);
        boton.performClick();
        // A slow server must not hold the screen up: its answer arrives after the press.
        BackendDePrueba.conServidorLento(ClienteTagsTest::aceptar);
        esperar(() -> boton.getText().toString().equals(app.getString(R.string.mb_desmarcar_como_perdido)));
        assertTrue(alertaAbierta(T102));
        // Confirming this second dialog returns the screen to ClienteMenuPrincipal.
        aceptar(); // "community notified"
        assertEquals(ClienteMenuPrincipal.class.getName(), siguiente());

        // A fresh screen built from the server's data now shows the tag as lost, so the same
        // button unmarks it after one confirmation.
        ficha = info(tagDelServidor("1", T102));
        ficha.findViewById(R.id.btnMarcarComoPerdidoInfoPant).performClick();
        aceptar();
        assertEquals(ClienteMenuPrincipal.class.getName(), siguiente());
        assertFalse(alertaAbierta(T102));
    }

    @Test
    public void laFichaSinBeaconPideDescripcionYAvisaALaAtencion() throws Exception {
        // Tag 105 of client "2" has no beacon, so the lost button first asks for a description.
        Activity ficha = info(tagDelServidor("2", T105));
        ficha.findViewById(R.id.btnMarcarComoPerdidoInfoPant).performClick();
        Dialog descripcion = ShadowDialog.getLatestDialog();
        ((EditText) descripcion.findViewById(R.id.etDescripcionAlarma)).setText("Robado en la obra");
        descripcion.findViewById(R.id.btnCrear).performClick();
        // The description dialog closes once the server has saved the alert.
        esperar(() -> !descripcion.isShowing());
        assertEquals("Robado en la obra", tagDelServidor("2", T105).getDescripcionAlerta());
        aceptar(); // "be attended": Actualizar_Llamada_Tag
        assertEquals(ClienteMenuPrincipal.class.getName(), siguiente());

        ficha = info(tagDelServidor("2", T105));
        ficha.findViewById(R.id.btnMarcarComoPerdidoInfoPant).performClick();
        aceptar();
        assertEquals(ClienteMenuPrincipal.class.getName(), siguiente());
        // After unmarking, the server reports the alert field as the string "null".
        assertEquals("null", tagDelServidor("2", T105).getAlerta());
    }

    @Test
    public void laBateriaDelEscaneoIlegibleSeMuestraDesconocida() throws Exception {
        // Only this scan result is present. With its battery unreadable, the screen must hide the
        // bar and show ErrConexionBateria.
        Singleton.getInstance().setBeaconEscaneados(new ArrayList<>(Arrays.asList(beacon(UUID, 101, -60, "D4:36:39:A1:10:01", "Taladro"))));
        Activity ficha = info(tagDelServidor("1", T101));
        assertEquals(View.INVISIBLE, ficha.findViewById(R.id.ProgressBateria).getVisibility());
        assertEquals(ficha.getString(R.string.ErrConexionBateria), ((TextView) ficha.findViewById(R.id.tvPorcentaje)).getText().toString());
    }

    @Test
    public void laFichaAbreEdicionUltimaUbicacionImagenesYDocumentos() throws Exception {
        Activity ficha = info(tagDelServidor("1", T101));
        // botones and destinos are parallel arrays: each button must open the class at the same
        // index.
        int[] botones = {R.id.btnIrEdicion, R.id.btnUltimaLocalizacionCliente, R.id.fab1_mp_cliente, R.id.fab2_mp_cliente};
        Class<?>[] destinos = {ClientePantallaEditarBeacon.class, ClientePantallaUltimaUbicacion.class, PantallaImagenes.class, PantallaDocumentos.class};
        for (int i = 0; i < botones.length; i++) {
            ficha.findViewById(botones[i]).performClick();
            assertEquals(destinos[i].getName(), siguiente());
        }
    }

    @Test
    public void laListaDeTagsEditaLaDescripcionSalvoConAlerta() throws Exception {
        ClientePantallaTags tags = Robolectric.buildActivity(ClientePantallaTags.class).setup().get();
        ListView l = lista(tags, R.id.listviewTagsBuscados);
        shadowOf(Looper.getMainLooper()).idle();
        // Tag 101 has an alert, so editing its description is refused with a toast.
        l.getAdapter().getView(posicion(l, T101), null, l).findViewById(R.id.imgActualizarDescripcion).performClick();
        assertEquals(tags.getString(R.string.no_editable_con_alarma), ShadowToast.getTextOfLatestToast());

        l.getAdapter().getView(posicion(l, T102), null, l).findViewById(R.id.imgActualizarDescripcion).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etDescripcionTAG)).setText("Amoladora de la furgoneta");
        // With a slow server the click returns at once; the saved answer then closes the dialog.
        conServidorLento(() -> d.findViewById(R.id.btnGuardarDescripcion).performClick());
        esperar(() -> !d.isShowing());
        // Reloaded from the server to confirm that the new description was stored.
        assertEquals("Amoladora de la furgoneta", tagDelServidor("1", T102).getDescripcion());
    }
}
