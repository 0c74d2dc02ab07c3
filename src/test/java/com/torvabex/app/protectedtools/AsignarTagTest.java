/*
 * Robolectric tests of adding a tag, run against the test backend that BackendDePrueba starts
 * once. They follow the flow from ComoEmpezar through the scan list to AsignarBluetoothBLE_2. Fake
 * scan results come from BeaconPantallasTest's helpers, and the screen's InterfazLecturaBeacon
 * callbacks are called by hand where a real beacon would answer. Server state is checked by
 * posting straight to the backend's scripts and polling until it changes.
 */
package com.torvabex.app.protectedtools;

import static com.torvabex.app.protectedtools.BackendDePrueba.esperar;
import static com.torvabex.app.protectedtools.BackendDePrueba.post;
import static com.torvabex.app.protectedtools.BeaconPantallasTest.UUID;
import static com.torvabex.app.protectedtools.BeaconPantallasTest.alimentar;
import static com.torvabex.app.protectedtools.BeaconPantallasTest.beacon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.torvabex.app.protectedtools.Clases.Singleton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Adding a tag: ComoEmpezar, the scan of AsignarBluetoothBLE, and AsignarBluetoothBLE_2 with the
 * beacon's answers (pick-to-light, rename) given by hand. The beacon uuid_777 is a
 * stock tag of this class's own in the tests' data; uuid_778 is in no stock.
 */
@RunWith(RobolectricTestRunner.class)
public class AsignarTagTest {
    /**
     * Address of the beacon with major 777, used to match the list row and the Intent's device to
     * it.
     */
    private static final String MAC = "D4:36:39:A1:07:77";
    private Application app;

    @BeforeClass
    public static void backend() throws Exception {
        // arrancar returns at once if the backend is already up, so both test classes can call it.
        BackendDePrueba.arrancar();
    }

    @Before
    public void antes() {
        app = RuntimeEnvironment.getApplication();
        // Bluetooth is turned on before each test so screens that need it go ahead.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void comoEmpezarLlevaAlEscaneo() {
        // Set before the screen is built so it takes the new-user path that leads to the scan.
        Singleton.getInstance().setDesdeNuevoUsuario(true);
        Activity como = Robolectric.buildActivity(ComoEmpezar.class).setup().get();

        como.findViewById(R.id.btnSiguiente).performClick();

        assertEquals(AsignarBluetoothBLE.class.getName(), shadowOf(como).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void elEscaneoListaElBeaconYPasaElElegido() throws Exception {
        Activity asignar = Robolectric.buildActivity(AsignarBluetoothBLE.class).setup().get();

        alimentar(beacon(UUID, 777, -58, MAC, "Nuevo"));
        // Moves the main looper five seconds ahead so the screen's posted list refresh runs.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ListView lista = asignar.findViewById(R.id.lvBeaconsEncontrados);
        // A row is name, MAC and RSSI on three lines; it is row 0 because only one beacon was fed.
        assertEquals("Nuevo\n" + MAC + "\nRSSI: -58", lista.getAdapter().getItem(0));
        lista.performItemClick(null, 0, 0);

        Intent siguiente = shadowOf(asignar).getNextStartedActivity();
        assertEquals(AsignarBluetoothBLE_2.class.getName(), siguiente.getComponent().getClassName());
        assertEquals(MAC, ((ScanResult) siguiente.getParcelableExtra("Device")).getDevice().getAddress());
    }

    @Test
    public void conLasRespuestasDelBeaconElTagQuedaDelClienteConSuUbicacion() throws Exception {
        // The tag should end up under user 2, whose tags are queried below.
        Singleton.getInstance().setID_Usuario(2);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(38.75);
        aqui.setLongitude(-0.5);
        // A current time keeps this fix recent; its latitude, 38.75, is what the test looks for in
        // UltimaLocalizacion.
        aqui.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
        AsignarBluetoothBLE_2 asignar = Robolectric.buildActivity(AsignarBluetoothBLE_2.class,
                new Intent(app, AsignarBluetoothBLE_2.class).putExtra("Device", beacon(UUID, 777, -58, MAC, "Nuevo"))).setup().get();

        // Plays the beacon's answer that the pick-to-light job ended, before a name is typed and
        // accepted.
        asignar.PTLFinalizado(true);
        ((EditText) asignar.findViewById(R.id.TextNombre)).setText("Nivel láser");
        asignar.findViewById(R.id.BtnAceptar).performClick();
        // Then plays the answer that the rename worked, which lets the assignment reach the
        // server.
        asignar.NombreCambiado(true);

        // Polled because the server calls run on other threads; a tag's ID is the UUID, an
        // underscore and the major.
        esperar(() -> consulta("Tags_Cliente", "ID", "2").contains(UUID + "_777"));
        assertTrue(consulta("Tags_Cliente", "ID", "2").contains("Nivel láser"));
        esperar(() -> consulta("UltimaLocalizacion", "ID_Tag", UUID + "_777").contains("38.75"));
    }

    @Test
    public void unNombreVacioOProhibidoNoSeEnviaYUnTagFueraDeStockNoSeAsigna() throws Exception {
        AsignarBluetoothBLE_2 asignar = Robolectric.buildActivity(AsignarBluetoothBLE_2.class,
                new Intent(app, AsignarBluetoothBLE_2.class).putExtra("Device", beacon(UUID, 778, -58, "D4:36:39:A1:07:78", "Otro"))).setup().get();
        asignar.PTLFinalizado(true);

        for (String nombre : new String[]{"", "inthesk"}) {
            // The reset ensures the toast read below is the one from this click, for both the
            // empty and the rejected name.
            ShadowToast.reset();
            ((EditText) asignar.findViewById(R.id.TextNombre)).setText(nombre);
            asignar.findViewById(R.id.BtnAceptar).performClick();
            assertEquals(asignar.getString(R.string.nombre_ble_error), ShadowToast.getTextOfLatestToast());
        }

        ((EditText) asignar.findViewById(R.id.TextNombre)).setText("Otro");
        asignar.findViewById(R.id.BtnAceptar).performClick();
        // Even with the rename reported done, a tag in no stock must not be assigned; the screen
        // shows ha_ocurrido_error instead.
        asignar.NombreCambiado(true);
        esperar(() -> asignar.getString(R.string.ha_ocurrido_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(consulta("Tags_Cliente", "ID", String.valueOf(Singleton.getInstance().getID_Usuario())).contains(UUID + "_778"));
    }

    /**
     * Turns a failed request into an empty answer, so esperar keeps polling and the contains
     * checks fail instead of throwing.
     */
    private static String consulta(String endpoint, String campo, String valor) {
        try {
            return post(endpoint, campo, valor);
        } catch (Exception e) {
            return "";
        }
    }
}
