/*
 * Drives the client-side activities under Robolectric and checks each one against answers posted
 * directly to the test backend, so expected values come from the same server the screens query.
 * The backend is started once for the class, and before each test the Singleton session is set to
 * client 1. Screens load asynchronously, so most assertions follow an esperar call that blocks
 * until a condition holds. The helpers tagDelServidor, lista and posicion fetch a tag from the
 * server, wait for a ListView's adapter and find a tag's row. Started activities and services are
 * read from the Application shadow in launch order.
 */
package com.torvabex.app.protectedtools;

import static com.torvabex.app.protectedtools.BackendDePrueba.esperar;
import static com.torvabex.app.protectedtools.BackendDePrueba.post;
import static com.torvabex.app.protectedtools.BeaconPantallasTest.UUID;
import static com.torvabex.app.protectedtools.BeaconPantallasTest.beacon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvabex.app.protectedtools.Clases.ServicioLecturaBluetooth;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Cliente;
import com.torvabex.app.protectedtools.Clases.TAG_Historial;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The client's own screens: home (tags, menu, live-scan refresh), history, profile, distributors,
 * images, documents and the tag editor, against the stand-in. Tags of client 1 (lucia).
 */
@RunWith(RobolectricTestRunner.class)
public class ClienteTest {
    /**
     * Tag IDs are the beacon UUID plus a numeric suffix. The scan test builds a beacon with 101
     * and expects T101's row to react to it.
     */
    static final String T101 = UUID + "_101", T102 = UUID + "_102";
    // The uuid of a beacon whose button is pressed (CustomAdapterTagsCliente's red dot).
    private static final String ALARMA_ROJA = "52454420-414C-4152-4D00-000000000000";
    /**
     * Its shadow holds the queues of started activities and services that the tests read.
     */
    private Application app;

    /**
     * Runs once for the class, before any test, because every test posts to the backend for its
     * expected values.
     */
    @BeforeClass
    public static void backend() throws Exception {
        BackendDePrueba.arrancar();
    }

    /**
     * Resets the session before each test. Earlier tests change the Singleton, for example the
     * scanned-beacon list and the signed-in user.
     */
    @Before
    public void antes() {
        app = RuntimeEnvironment.getApplication();
        comoLucia();
    }

    /** What the login leaves for lucia; the bound service is left out (Robolectric would hand a null binder). */
    static void comoLucia() {
        Singleton.getInstance().setTipo_Usuario("cliente");
        Singleton.getInstance().setID_Usuario(1);
        Singleton.getInstance().setNombre("Lucía");
        Singleton.getInstance().setApellidos("Martín Romero");
        // An empty scanned list means no row starts with a red dot left over from the scan test.
        Singleton.getInstance().setBeaconEscaneados(new ArrayList<>());
        Application app = RuntimeEnvironment.getApplication();
        // With the component declared unbindable, bindService to the service fails instead of
        // delivering a binder.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ServicioLecturaBluetooth.class));
    }

    /**
     * Posts Tags_Cliente for the client, parses the array with Gson and returns the tag with this
     * ID. A missing tag fails with the ID as the message. Each call re-fetches, so it can be
     * polled inside esperar.
     */
    static TAG_Cliente tagDelServidor(String cliente, String id) throws Exception {
        List<TAG_Cliente> tags = new Gson().fromJson(post("Tags_Cliente", "ID", cliente), new TypeToken<List<TAG_Cliente>>() {}.getType());
        for (TAG_Cliente t : tags) if (t.getID().equals(id)) return t;
        throw new AssertionError(id);
    }

    /**
     * The adapter is set only once the screen's request has answered, so rows are read after
     * waiting for a non-null adapter.
     */
    static ListView lista(Activity a, int id) throws InterruptedException {
        ListView l = a.findViewById(id);
        esperar(() -> l.getAdapter() != null);
        return l;
    }

    /**
     * Returns the first matching position by a linear scan. Every adapter item must be a
     * TAG_Cliente or the cast throws.
     */
    static int posicion(ListView l, String id) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (((TAG_Cliente) l.getAdapter().getItem(i)).getID().equals(id)) return i;
        }
        throw new AssertionError(id);
    }

    /**
     * getNextStartedActivity removes the head of the queue, so successive calls return activities
     * in launch order.
     */
    private String siguiente() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void trasElLoginElMenuMuestraLosTagsDelClienteYArrancaElServicio() throws Exception {
        // Logs in through the real login screen and then builds the menu from the intent it
        // started.
        Activity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsuario)).setText("lucia");
        ((EditText) login.findViewById(R.id.etPassword)).setText("1234");
        login.findViewById(R.id.btnEntrar).performClick();
        // peek leaves the intent queued, so the next line can take it and hand it to
        // buildActivity.
        esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity menu = Robolectric.buildActivity(ClienteMenuPrincipal.class, shadowOf(app).getNextStartedActivity()).setup().get();

        ListView l = lista(menu, R.id.listviewTagsCliente);
        // Count and order must match the server's Tags_Cliente answer for ID 1, item by item.
        JSONArray delServidor = new JSONArray(post("Tags_Cliente", "ID", "1"));
        assertEquals(delServidor.length(), l.getAdapter().getCount());
        for (int i = 0; i < delServidor.length(); i++) {
            assertEquals(delServidor.getJSONObject(i).getString("ID"), ((TAG_Cliente) l.getAdapter().getItem(i)).getID());
        }
        // The service must still be started, even though binding to it is blocked in comoLucia.
        assertEquals(ServicioLecturaBluetooth.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void elMenuLlevaASusSeisPantallasYAComoEmpezar() {
        Activity menu = Robolectric.buildActivity(ClienteMenuPrincipal.class).setup().get();
        // Button index i must open destinos[i]; index 0 reopens the home screen itself.
        BoomMenuButton bmb = menu.findViewById(R.id.bmb);
        Class<?>[] destinos = {ClienteMenuPrincipal.class, ClientePantallaPerfil.class, ClientePantallaTags.class,
                ClientePantallaHistorial.class, Distribuidores.class, MensajesPantalla.class};
        for (int i = 0; i < destinos.length; i++) {
            // No view is passed, so the handler must depend only on the index.
            bmb.onButtonClick(i, null);
            assertEquals(destinos[i].getName(), siguiente());
        }
        menu.findViewById(R.id.btnComoEmpezar).performClick();
        assertEquals(ComoEmpezar.class.getName(), siguiente());
    }

    @Test
    public void elEscaneoRefrescaElPuntoRojoYUnaFilaRecicladaLoPierde() throws Exception {
        // The controller is kept so the screen can be destroyed at the end.
        ActivityController<ClienteMenuPrincipal> c = Robolectric.buildActivity(ClienteMenuPrincipal.class).setup();
        ListView l = lista(c.get(), R.id.listviewTagsCliente);
        int p = posicion(l, T101);

        // One scanned beacon with the ALARMA_ROJA uuid and 101 should light the red dot on T101's
        // row.
        Singleton.getInstance().setBeaconEscaneados(new ArrayList<>(Arrays.asList(beacon(ALARMA_ROJA, 101, -60, "D4:36:39:A1:10:01", "Taladro"))));
        // updateListView is static, so it reaches the live home screen without a reference to it.
        // idle then runs the work it posted to the main looper.
        ClienteMenuPrincipal.updateListView();
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt(p) matches adapter position p only because the list is still at its first
        // row.
        View fila = l.getChildAt(p);
        assertEquals(View.VISIBLE, fila.findViewById(R.id.viewAlarmaRoja).getVisibility());

        Singleton.getInstance().setBeaconEscaneados(new ArrayList<>());
        ClienteMenuPrincipal.updateListView();
        shadowOf(Looper.getMainLooper()).idle();
        // The same View object after the refresh proves the row was recycled, so the adapter must
        // reset the dot and not only turn it on.
        assertEquals(fila, l.getChildAt(p));
        assertEquals(View.INVISIBLE, fila.findViewById(R.id.viewAlarmaRoja).getVisibility());

        // The full pause, stop and destroy sequence runs the lifecycle hooks before the static
        // call below.
        c.pause().stop().destroy();
        ClienteMenuPrincipal.updateListView(); // no home alive: nothing to refresh
    }

    @Test
    public void elHistorialAbreElDelTagPulsado() throws Exception {
        Activity h = Robolectric.buildActivity(ClientePantallaHistorial.class).setup().get();
        ListView l = lista(h, R.id.listviewHistorialTags);
        // No row view is passed. The click alone must record the tag in ID_Tag_Pulsado and start
        // the beacon-history screen.
        l.performItemClick(null, posicion(l, T102), 0);
        assertEquals(T102, Singleton.getInstance().getID_Tag_Pulsado());

        Intent abrir = shadowOf(app).getNextStartedActivity();
        // A one-slot array, because the lambda can only assign to effectively final locals.
        Activity[] hb = new Activity[1];
        // A slow server must not hold the screen up: its answer arrives after opening.
        BackendDePrueba.conServidorLento(() -> hb[0] = Robolectric.buildActivity(ClientePantallaHistorialBeacon.class, abrir).setup().get());
        ListView entradas = lista(hb[0], R.id.listviewHistorialTagClientePulsado);
        // One list entry per entry the server returns for T102.
        assertEquals(new JSONArray(post("Get_Historial_Tag", "ID", T102)).length(), entradas.getAdapter().getCount());
        // The screen scrolls to its end, where the newest entry is.
        String primera = ((TAG_Historial) entradas.getAdapter().getItem(0)).getFecha();
        // Fecha values are compared as strings: the last item must sort after the first, so
        // entries run oldest to newest.
        assertTrue(((TAG_Historial) entradas.getAdapter().getItem(entradas.getAdapter().getCount() - 1)).getFecha().compareTo(primera) > 0);
        assertEquals(T102, ((TextView) hb[0].findViewById(R.id.tv_IDTagHistorial)).getText().toString());
    }

    @Test
    public void unTagSinHistorialMuestraElAvisoDeVacio() throws Exception {
        // Suffix 999 is not a tag of client 1, so the history request comes back empty.
        Singleton.getInstance().setID_Tag_Pulsado(UUID + "_999");
        Activity hb = Robolectric.buildActivity(ClientePantallaHistorialBeacon.class).setup().get();
        // Waits until some TextView in the window shows exactly the empty-history message.
        esperar(() -> muestraTexto(hb.getWindow().getDecorView(), hb.getString(R.string.historial_tag_vacio)));
        // On the empty path no adapter is ever set.
        assertNull(((ListView) hb.findViewById(R.id.listviewHistorialTagClientePulsado)).getAdapter());
    }

    /**
     * Depth-first search of the view tree. It needs a TextView whose whole text equals texto;
     * partial matches do not count.
     */
    static boolean muestraTexto(View v, String texto) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(texto)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (muestraTexto(((ViewGroup) v).getChildAt(i), texto)) return true;
            }
        }
        return false;
    }

    @Test
    public void elPerfilMuestraLosDatosDelCliente() throws Exception {
        Activity p = Robolectric.buildActivity(ClientePantallaPerfil.class).setup().get();
        // Perfil_Cliente answers with pipe-separated fields. split takes a regex, so the bar is
        // escaped. As asserted, field 3 is the DNI, fields 1 and 2 the name and surnames, and
        // field 9 the email.
        String[] datos = post("Perfil_Cliente", "id", "1").split("\\|");
        TextView dni = p.findViewById(R.id.tvDNIPerfil);
        // A non-empty DNI is the sign that the profile answer has been applied.
        esperar(() -> dni.getText().length() > 0);
        assertEquals(datos[3], dni.getText().toString());
        assertEquals(datos[1] + " " + datos[2], ((TextView) p.findViewById(R.id.tvNombrePerfil)).getText().toString());
        assertEquals(datos[9], ((TextView) p.findViewById(R.id.tvCorreoPerfil)).getText().toString());
    }

    @Test
    public void distribuidoresListaLosDelCliente() throws Exception {
        Activity d = Robolectric.buildActivity(Distribuidores.class).setup().get();
        ListView l = lista(d, R.id.listviewDistribuidores);
        JSONArray delServidor = new JSONArray(post("Get_Distribuidores_Del_Cliente", "ID", "1"));
        assertEquals(delServidor.length(), l.getAdapter().getCount());
        // Adapter items are plain names, compared with the first Nombre in the server's answer.
        assertEquals(delServidor.getJSONObject(0).getString("Nombre"), l.getAdapter().getItem(0));
    }

    @Test
    public void imagenesYDocumentosDelTagPulsado() throws Exception {
        Singleton.getInstance().setID_Tag_Pulsado(T101);
        Activity im = Robolectric.buildActivity(PantallaImagenes.class).setup().get();
        LinearLayout imagenes = im.findViewById(R.id.llImagenes);
        int esperadas = new JSONArray(post("Imagenes_Tag", "ID", T101)).length();
        // Waits for one child view per image in the server's Imagenes_Tag answer.
        esperar(() -> imagenes.getChildCount() == esperadas);

        Activity doc = Robolectric.buildActivity(PantallaDocumentos.class).setup().get();
        ListView l = lista(doc, R.id.listviewDocumentos);
        String ruta = new JSONArray(post("Documentos_Tag", "ID", T101)).getJSONObject(0).getString("Ruta");
        // Clicking the first document must open a VIEW intent on URL_Para_Fotos followed by that
        // document's Ruta.
        l.performItemClick(null, 0, 0);
        Intent ver = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals(Singleton.getInstance().getURL_Para_Fotos() + ruta, ver.getDataString());
    }

    /**
     * Hands the tag to the editor as the Tag_Data extra. putExtra needs TAG_Cliente to be
     * Parcelable or Serializable.
     */
    private Activity editor(TAG_Cliente tag) {
        return Robolectric.buildActivity(ClientePantallaEditarBeacon.class,
                new Intent(app, ClientePantallaEditarBeacon.class).putExtra("Tag_Data", tag)).setup().get();
    }

    @Test
    public void elEditorGuardaLaDescripcion() throws Exception {
        Activity e = editor(tagDelServidor("1", T102));
        ((EditText) e.findViewById(R.id.etDescripcionEditar)).setText("Amoladora del taller");
        e.findViewById(R.id.btnGuardarDescripcionEditar).performClick();
        // Polls the server until the saved description appears. The checked exception is rewrapped
        // because the lambda cannot throw it.
        esperar(() -> {
            try {
                return tagDelServidor("1", T102).getDescripcion().equals("Amoladora del taller");
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
    }

    @Test
    public void elEditorNoCambiaLaDescripcionConAlertaNiAceptaUnNombreVacio() throws Exception {
        TAG_Cliente tag = tagDelServidor("1", T102);
        String antes = tag.getDescripcion();
        // Any non-null alert marks the tag as alarmed; then saving must be refused with a toast.
        tag.setAlerta(T102);
        Activity e = editor(tag);
        ((EditText) e.findViewById(R.id.etDescripcionEditar)).setText("Otra");
        e.findViewById(R.id.btnGuardarDescripcionEditar).performClick();
        assertEquals(e.getString(R.string.no_editable_con_alarma), ShadowToast.getTextOfLatestToast());
        // Read right after the click: the server must still hold the old description.
        assertEquals(antes, tagDelServidor("1", T102).getDescripcion());

        ((EditText) e.findViewById(R.id.etNombreBeaconEditar)).setText("");
        // An empty name is rejected before anything else, with nombre_ble_error.
        e.findViewById(R.id.btnCambiarNombreEditar).performClick();
        assertEquals(e.getString(R.string.nombre_ble_error), ShadowToast.getTextOfLatestToast());

        ((EditText) e.findViewById(R.id.etNombreBeaconEditar)).setText("Amoladora 2");
        e.findViewById(R.id.btnCambiarNombreEditar).performClick();
        // A valid name still stops at cli_beacon_no_encontrado here. The next test calls
        // NombreCambiado(true) directly to get past that step.
        assertEquals(e.getString(R.string.cli_beacon_no_encontrado), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void elNombreQueAceptaElBeaconLlegaAlServidor() throws Exception {
        ClientePantallaEditarBeacon e = (ClientePantallaEditarBeacon) editor(tagDelServidor("1", T102));
        ((EditText) e.findViewById(R.id.etNombreBeaconEditar)).setText("Amoladora 2");
        // Acts as the accepted-name callback with success, which must post the name to the server.
        e.NombreCambiado(true);
        esperar(() -> {
            try {
                // The server stores the name in the tag's Beacon field.
                return tagDelServidor("1", T102).getBeacon().equals("Amoladora 2");
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
    }
}
