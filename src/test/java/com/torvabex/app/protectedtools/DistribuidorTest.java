/*
 * Exercises the distributor activities under Robolectric for distributor 21, comparing screens
 * against answers posted directly to the backend. Every test sets that session, either with
 * comoLevante or through listaDeClientes. The client card flow is tocar then ficha: a row click
 * opens a dialog, and ficha polls the shown dialogs until one's tv_mID reads "ID " plus the client
 * ID. esperarRespuesta waits for a request's answer by watching its progress dialog close. Several
 * tests wrap a click in conServidorLento to check that a screen opens before the answer arrives.
 */
package com.torvabex.app.protectedtools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvabex.app.protectedtools.Clases.Clientes;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Distribuidor;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The distributor's screens against the stand-in, logged in as levante (ID 21), who serves
 * clients 1 (lucia) and 2 (javier) and holds tags 101, 102 and the stock tag 104.
 */
@RunWith(RobolectricTestRunner.class)
public class DistribuidorTest {

    /**
     * Starts the backend once for the class, since every test compares against it.
     */
    @BeforeClass
    public static void arrancar() throws Exception {
        BackendDePrueba.arrancar();
    }

    private static void comoLevante() {
        Singleton.getInstance().setTipo_Usuario("distribuidor");
        Singleton.getInstance().setID_Usuario(21);
        Singleton.getInstance().setNombre("Suministros Levante");
    }

    /**
     * Number of entries the endpoint returns for distributor 21.
     */
    private static int cuantos(String endpoint) throws Exception {
        return new JSONArray(BackendDePrueba.post(endpoint, "ID", "21")).length();
    }

    /**
     * One pipe-separated field of a client profile. The tests use 3 as the DNI, 4 as the address
     * and 7 as the postal code.
     */
    private static String perfil(String id, int campo) throws Exception {
        return BackendDePrueba.post("Perfil_Cliente", "id", id).split("\\|")[campo];
    }

    /**
     * Waits for the adapter, which is set once the screen's request has answered.
     */
    private static ListView cargada(View lista) throws Exception {
        ListView l = (ListView) lista;
        BackendDePrueba.esperar(() -> l.getAdapter() != null);
        return l;
    }

    /** The client card (custom_dialog_cliente) of the client with this ID, opened from the list. */
    private static Dialog fichaDe(ListView clientes, String id) throws InterruptedException {
        // Taps the row, then waits for the card to show that client, because the card fills
        // asynchronously.
        tocar(clientes, id);
        return ficha(id);
    }

    private static void tocar(ListView clientes, String id) {
        // Clicks every row whose client ID matches, with no break after the first.
        for (int i = 0; i < clientes.getAdapter().getCount(); i++) {
            if (((Clientes) clientes.getAdapter().getItem(i)).getID_Cliente().equals(id)) {
                // A freshly built row view is passed, so listeners that read the clicked view get
                // a real one.
                clientes.performItemClick(clientes.getAdapter().getView(i, null, clientes), i, i);
            }
        }
    }

    /** Waits until the client card shows the profile of the client with this ID. */
    private static Dialog ficha(String id) throws InterruptedException {
        // A one-slot array lets the polling lambda hand back the dialog it found.
        Dialog[] ficha = new Dialog[1];
        BackendDePrueba.esperar(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView mID = d.findViewById(R.id.tv_mID);
                // Only dialogs still showing count, and the ID text tells apart cards opened
                // earlier for other clients. If several match, the last one wins.
                if (d.isShowing() && mID != null && mID.getText().toString().equals("ID " + id)) ficha[0] = d;
            }
            return ficha[0] != null;
        });
        return ficha[0];
    }

    /** Waits until the progress dialog of the request just sent closes, that is until its answer is in. */
    private static void esperarRespuesta() throws InterruptedException {
        // Takes the latest dialog at call time, so this must be called right after the click that
        // shows the progress dialog.
        Dialog cargando = ShadowDialog.getLatestDialog();
        BackendDePrueba.esperar(() -> !cargando.isShowing());
    }

    private static ListView listaDeClientes() throws Exception {
        // Sets the session before the screen is built, because its request uses the user ID.
        comoLevante();
        DistribuidorPantallaClientes pantalla = Robolectric.buildActivity(DistribuidorPantallaClientes.class).setup().get();
        return cargada(pantalla.findViewById(R.id.listviewClientes));
    }

    @Test
    public void menuPrincipalListaSusTags() throws Exception {
        comoLevante();
        DistribuidorMenuPrincipalActivity menu = Robolectric.buildActivity(DistribuidorMenuPrincipalActivity.class).setup().get();
        ListView tags = cargada(menu.findViewById(R.id.listviewTagsDistribuidor));
        // One row per tag in the server's Tags_Distribuidor answer.
        assertEquals(cuantos("Tags_Distribuidor"), tags.getAdapter().getCount());
    }

    @Test
    public void laDescripcionDeUnTagSeGuardaEnElServidor() throws Exception {
        comoLevante();
        DistribuidorPantallaTags pantalla = Robolectric.buildActivity(DistribuidorPantallaTags.class).setup().get();
        ListView tags = cargada(pantalla.findViewById(R.id.listviewTagsDistribuidorBuscador));
        // Picks the stock tag's row, the one whose ID ends in _104.
        int stock = ChatTest.fila(tags, o -> ((TAG_Distribuidor) o).getID().endsWith("_104"));
        // The row view is built directly and its update icon clicked. The description dialog it
        // opens is then the latest one.
        tags.getAdapter().getView(stock, null, tags).findViewById(R.id.imgActualizarDescripcion).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.etDescripcionTAG)).setText("Reservado para la obra de Paterna");
        // With a slow server the click returns at once; the saved answer then closes the dialog.
        BackendDePrueba.conServidorLento(() -> dialogo.findViewById(R.id.btnGuardarDescripcion).performClick());
        // The dialog closes once the save has been answered.
        BackendDePrueba.esperar(() -> !dialogo.isShowing());
        // Checks the server's raw answer text for the new description.
        assertTrue(BackendDePrueba.post("Tags_Distribuidor", "ID", "21").contains("Reservado para la obra de Paterna"));
    }

    @Test
    public void elPerfilMuestraLosDatosDelDistribuidor() throws Exception {
        comoLevante();
        DistribuidorPantallaPerfil p = Robolectric.buildActivity(DistribuidorPantallaPerfil.class).setup().get();
        TextView cp = p.findViewById(R.id.tvCPPerfil);
        BackendDePrueba.esperar(() -> cp.getText().length() > 0);
        // Field 7 of the distributor profile is the one the screen shows as the postal code.
        assertEquals(BackendDePrueba.post("Perfil_Distribuidor", "id", "21").split("\\|")[7], cp.getText().toString());
    }

    @Test
    public void actualizarPerfilLlegaAlServidor() throws Exception {
        Dialog ficha = fichaDe(listaDeClientes(), "2");
        ((EditText) ficha.findViewById(R.id.et_DireccionCliente)).setText("Calle del Test 7");
        ficha.findViewById(R.id.btnActualizarDatosClienteDialog).performClick();
        esperarRespuesta();
        // Field 4 of client 2's profile must now hold the new address.
        assertEquals("Calle del Test 7", perfil("2", 4));
    }

    @Test
    public void fichaDelClienteSeAbreConServidorLento() throws Exception {
        ListView clientes = listaDeClientes();
        // The tap returns while the profile request is still pending. ficha then waits for the
        // card to fill with field 3, the DNI.
        BackendDePrueba.conServidorLento(() -> tocar(clientes, "2"));
        assertEquals(perfil("2", 3), ((EditText) ficha("2").findViewById(R.id.et_DNICliente)).getText().toString());
    }

    @Test
    public void cambiarLaPasswordDelClienteLeDejaEntrarConLaNueva() throws Exception {
        // The second round restores "1234", so later tests can still log in as client 2 with it.
        // Each round passes the password through stringToMD5 and expects a Login answer containing
        // an "ID" key.
        for (String pass : new String[]{"nueva5678", "1234"}) {
            Dialog ficha = fichaDe(listaDeClientes(), "2");
            ((EditText) ficha.findViewById(R.id.et_NuevaPassCliente)).setText(pass);
            ((EditText) ficha.findViewById(R.id.et_RepetirPassCliente)).setText(pass);
            ficha.findViewById(R.id.btnActualizarPassDialogCliente).performClick();
            esperarRespuesta();
            assertTrue(BackendDePrueba.post("Login", "NombreUsuario", "javier",
                    "Password", DistribuidorPantallaClientes.stringToMD5(pass)).contains("\"ID\""));
        }
    }

    @Test
    public void passwordsQueNoCoincidenNoSeEnvian() throws Exception {
        Dialog ficha = fichaDe(listaDeClientes(), "2");
        ((EditText) ficha.findViewById(R.id.et_NuevaPassCliente)).setText("nueva5678");
        ((EditText) ficha.findViewById(R.id.et_RepetirPassCliente)).setText("nueva5687");
        ficha.findViewById(R.id.btnActualizarPassDialogCliente).performClick();
        // No progress dialog was shown, so the card is still the latest dialog.
        assertSame(ficha, ShadowDialog.getLatestDialog());
        // Login with the rejected password must answer the plain string false.
        assertEquals("false", BackendDePrueba.post("Login", "NombreUsuario", "javier",
                "Password", DistribuidorPantallaClientes.stringToMD5("nueva5678")));
    }

    @Test
    public void codigoPostalDemasiadoLargoSeRechaza() throws Exception {
        String antes = perfil("2", 7);
        Dialog ficha = fichaDe(listaDeClientes(), "2");
        EditText cp = ficha.findViewById(R.id.et_CPCliente);
        // Six characters are rejected on the field with error_5char, and the server's value stays
        // as it was.
        cp.setText("030011");
        ficha.findViewById(R.id.btnActualizarDatosClienteDialog).performClick();
        assertEquals(ficha.getContext().getString(R.string.error_5char), cp.getError().toString());
        assertEquals(antes, perfil("2", 7));
    }

    @Test
    public void dniOcupadoSeMarcaYElPropioNo() throws Exception {
        ListView clientes = listaDeClientes();
        // The card for client 1 is opened first; the DNI check must not flag client 2 for its own
        // DNI.
        fichaDe(clientes, "1");
        EditText dni = fichaDe(clientes, "2").findViewById(R.id.et_DNICliente);
        assertNull(dni.getError());

        // Typing client 1's DNI starts an asynchronous check that sets elija_otro_usuario on the
        // field.
        dni.setText(perfil("1", 3));
        BackendDePrueba.esperar(() -> dni.getError() != null);
        assertEquals(dni.getContext().getString(R.string.elija_otro_usuario), dni.getError().toString());
    }

    @Test
    public void tagSinClienteNoSeAbre() throws Exception {
        comoLevante();
        DistribuidorPantallaHistorial pantalla = Robolectric.buildActivity(DistribuidorPantallaHistorial.class).setup().get();
        ListView tags = cargada(pantalla.findViewById(R.id.listviewHistorialTags));
        // A stock tag has ID_Cliente equal to the string "null", not a null reference. The last
        // such row is chosen.
        int stock = -1;
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            if (((TAG_Distribuidor) tags.getAdapter().getItem(i)).getID_Cliente().equals("null")) stock = i;
        }
        View fila = tags.getAdapter().getView(stock, null, tags);
        tags.performItemClick(fila, stock, stock);

        // The row must end up disabled, and no history dialog may be open.
        assertFalse(fila.isEnabled());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNull(d.findViewById(R.id.tv_IDTagHistorial));
        }
    }

    @Test
    public void historialDeUnTagSeAbreConServidorLento() throws Exception {
        comoLevante();
        DistribuidorPantallaHistorial pantalla = Robolectric.buildActivity(DistribuidorPantallaHistorial.class).setup().get();
        ListView tags = cargada(pantalla.findViewById(R.id.listviewHistorialTags));
        int tag = ChatTest.fila(tags, o -> ((TAG_Distribuidor) o).getID().endsWith("_101"));
        // The click returns before the history answer arrives. The wait then checks that a dialog
        // with tv_IDTagHistorial appears.
        BackendDePrueba.conServidorLento(() -> tags.performItemClick(tags.getAdapter().getView(tag, null, tags), tag, tag));
        BackendDePrueba.esperar(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_IDTagHistorial) != null);
    }

    @Test
    public void stockCuentaLosTagsSinCliente() throws Exception {
        comoLevante();
        DistribuidorPantallaTagsDisponibles pantalla = Robolectric.buildActivity(DistribuidorPantallaTagsDisponibles.class).setup().get();
        cargada(pantalla.findViewById(R.id.listviewTagsDisponibles));
        int n = cuantos("Tags_Distribuidor_Disponibles");
        // The count text carries a trailing space, and the title appends the count in brackets.
        assertEquals(n + " ", ((TextView) pantalla.findViewById(R.id.tvCantidadCuerpoTags)).getText().toString());
        assertEquals(pantalla.getString(R.string.tags_restantes) + " (" + n + ")",
                ((TextView) pantalla.findViewById(R.id.tvTituloCantidadTagsDisponibles)).getText().toString());
    }

    @Test
    public void girarMientrasCargaElStockCierraSuDialogo() {
        comoLevante();
        Dialog[] cargando = new Dialog[1];
        BackendDePrueba.conServidorLento(() -> {
            // The whole setup runs while the stock request is still pending, so the latest dialog
            // is its progress dialog.
            ActivityController<DistribuidorPantallaTagsDisponibles> pantalla = Robolectric.buildActivity(DistribuidorPantallaTagsDisponibles.class).setup();
            cargando[0] = ShadowDialog.getLatestDialog();
            // Recreating the screen, as a rotation would, must close that progress dialog rather
            // than leave it showing.
            pantalla.recreate();
        });
        assertFalse(cargando[0].isShowing());
    }

    @Test
    public void pedirTagsPorCorreoYPorTelefono() {
        comoLevante();
        DistribuidorPantallaTagsDisponibles pantalla = Robolectric.buildActivity(DistribuidorPantallaTagsDisponibles.class).setup().get();
        pantalla.findViewById(R.id.btnPedirTags).performClick();
        Dialog pedir = ShadowDialog.getLatestDialog();

        pedir.findViewById(R.id.btnPedirTagsPorCorreo).performClick();
        // The mail button opens a chooser that wraps a SEND intent with a fixed recipient and the
        // lote_tags subject.
        Intent correo = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, correo.getAction());
        Intent envio = correo.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertArrayEquals(new String[]{"pedidos@empresa.example"}, envio.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(pantalla.getString(R.string.lote_tags), envio.getStringExtra(Intent.EXTRA_SUBJECT));

        pedir.findViewById(R.id.btnPedirTagsPorTlf).performClick();
        // The phone button opens the dialer on a fixed number.
        Intent llamada = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:900000000", llamada.getDataString());
    }
}
