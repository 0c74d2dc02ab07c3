/*
 * Robolectric tests of the background Bluetooth service, run against a shared test backend where
 * TAG is first assigned to client 2 and marked lost. Each test sets the Singleton to client 2,
 * starts the service and feeds a built advertisement for TAG's device to every registered
 * ScanCallback, advancing the main looper between rounds. It then waits for a notification, a
 * started call or a change on the backend. The alert on TAG and MainActivity.mService are shared
 * across tests, so tests that close the alert reopen it in finally, and tests that read mService
 * clear it.
 */
package com.torvabex.app.protectedtools;

import static com.torvabex.app.protectedtools.BackendDePrueba.esperar;
import static com.torvabex.app.protectedtools.BackendDePrueba.post;
import static com.torvabex.app.protectedtools.Clases.ServicioLecturaBluetooth.guardianDentroDeHorario;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.preference.PreferenceManager;
import androidx.startup.InitializationProvider;

import com.torvabex.app.protectedtools.Clases.Horario;
import com.torvabex.app.protectedtools.Clases.LecturaBeacon;
import com.torvabex.app.protectedtools.Clases.ServicioLecturaBluetooth;
import com.torvabex.app.protectedtools.Clases.Singleton;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ServicioTest {
    private static final String NORMAL = BeaconPantallasTest.UUID;
    private static final String ALARMA = "414C4152-4D00-0000-0000-000000000000";
    // This class gives the stock tag _4201 of its data to javier and marks it lost, so the
    // shipped tags stay as they are.
    private static final String TAG = NORMAL + "_4201";

    private Application app;
    private NotificationManager nm;

    @BeforeClass
    public static void datos() throws Exception {
        BackendDePrueba.arrancar();
        // The MAC given here is the one seguirEscaneandoHasta puts on every scan result, so the
        // service can match the advertised device to TAG.
        post("AsignarTag_BLE", "ID_Tag", TAG, "MAC_Tag", "D4:36:39:A1:42:01", "ID_Cliente", "2", "Nombre", "Nivel");
        post("Crear_Alerta_Tag", "ID_Encontrado_Tag", TAG, "Usuario", "Cliente: Javier Ortega Sanz",
                "Descripcion", "Perdido", "ID_Creador_Alarma", "2");
    }

    @Before
    public void cliente() {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        Singleton.getInstance().setTipo_Usuario("cliente");
        Singleton.getInstance().setID_Usuario(2);
        Singleton.getInstance().setEstaEnSelfie(false);
    }

    @Test
    public void unTagPerdidoVistoAvisaYEnviaDondeEstaElTelefono() throws Exception {
        // Fine location permission and a last known GPS fix of 38.5, -0.25 give the service a
        // position to send for the lost tag it sees.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(38.5);
        aqui.setLongitude(-0.25);
        aqui.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);

        escanearHasta(NORMAL, () -> shadowOf(nm).getNotification(12345688) != null);

        // The location reaches the server after the notification, so it is polled. ultimaLatitud
        // gives "" while the list is empty or the call fails, which keeps the wait going.
        esperar(() -> ultimaLatitud().equals("38.5"));
    }

    @Test
    public void elBotonPulsadoLlamaAlNumeroGuardado() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The stored JSON array has TAG as its second item and the number to dial as its third.
        // Seeing the button's advertisement for TAG should then start an ACTION_CALL to
        // tel:600111222.
        app.getSharedPreferences("DoblePushCambiados", 0).edit()
                .putString("DoblePushCambiados", "[\"0\",\"" + TAG + "\",\"600111222\"]").commit();

        escanearHasta(ALARMA, () -> shadowOf(app).peekNextStartedActivity() != null);

        Intent llamada = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:600111222", llamada.getDataString());
    }

    @Test
    public void elBotonPulsadoSinNumeroAvisa() throws Exception {
        // Robolectric gives each test fresh SharedPreferences, so no number is stored here. The
        // button then gives notification 101090, and no activity is started.
        escanearHasta(ALARMA, () -> shadowOf(nm).getNotification(101090) != null);

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void laAlertaInteligenteSeCierraAlVolverElTagYSeAbreAlPerderlo() throws Exception {
        vigilarConAlertaInteligente();

        try {
            // TAG is in the smart-alert list and lost, so seeing it closes the alert, and the
            // backend's last history action becomes "Eliminacion".
            escanearHasta(NORMAL, () -> !alertaAbierta());
            assertEquals("Eliminacion", ClienteTagsTest.ultimaAccion(TAG));
            int[] escaneos = {0};
            // The counter lives in an array so the lambda can change it. `++escaneos[0] > 3` first
            // holds on its fourth evaluation, so TAG is fed four more rounds, each followed by 4 s
            // of looper time.
            seguirEscaneandoHasta(NORMAL, () -> ++escaneos[0] > 3);
            // Only the button's advertisement is seen now: the own tag has left. A slow server does
            // not hold the scan loop on the main thread; the alert opens once it answers.
            long inicio = System.currentTimeMillis();
            BackendDePrueba.conServidorLento(() -> {
                try {
                    // A condition of `true` ends after exactly one round in which only ALARMA is
                    // advertised.
                    seguirEscaneandoHasta(ALARMA, () -> true);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            // The whole round under the slow server must return within 10000 ms, so the scan loop
            // did not wait for the server's answer. The alert is then awaited separately.
            assertTrue(System.currentTimeMillis() - inicio < 10000);
            esperar(ServicioTest::alertaAbierta);
            assertEquals("Creacion", ClienteTagsTest.ultimaAccion(TAG));
        } finally {
            dejarAlertaAbierta();
        }
    }

    @Test
    public void conLaAppDelanteLaAlertaInteligenteNoSeAbreAlPerderElTag() throws Exception {
        vigilarConAlertaInteligente();
        // The alert is closed first, so any reopening during the scans would show in
        // alertaAbierta.
        post("Eliminar_Alerta_Tag", "ID_Encontrado_Tag", TAG, "ID_Creador_Alarma", "2");
        // As on a phone, the manifest's provider starts ProcessLifecycleOwner; then a screen is in front.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.torvabex.app.protectedtools.androidx-startup");
        ActivityController<MainActivity> delante = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            int[] escaneos = {0};
            // The counter is shared across both calls. NORMAL rounds end when it reaches 4, and
            // ALARMA rounds go on while it counts 5, 6 and 7 and stop at 8, so TAG is absent for
            // four rounds while the activity is in front.
            escanearHasta(NORMAL, () -> ++escaneos[0] > 3);
            seguirEscaneandoHasta(ALARMA, () -> ++escaneos[0] > 7);
            assertFalse(alertaAbierta());
        } finally {
            // Pausing and stopping the activity and idling 1 s let ProcessLifecycleOwner's delayed
            // stop run. The process then no longer counts as in front for the tests after this
            // one.
            delante.pause().stop();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            dejarAlertaAbierta();
        }
    }

    @Test
    public void unTagPropioVigiladoAvisaDeQueSeMueveYDeSuBateriaIlegible() throws Exception {
        // Guardian mode is switched on in the default preferences, and TAG is the only entry of
        // Guardian_List in App_Settings.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("guardian", true).commit();
        app.getSharedPreferences("App_Settings", 0).edit().putStringSet("Guardian_List", Collections.singleton(TAG)).commit();

        escanearHasta(NORMAL, () -> shadowOf(nm).getNotification(101093) != null);

        assertEquals(app.getString(R.string.modo_guardian_notificacion),
                shadowOf(nm).getNotification(101093).extras.getString(Notification.EXTRA_TITLE));
        // The Pro's battery comes from the hidden manufacturer data: unread, it is -1, below the minimum.
        assertNotNull(shadowOf(nm).getNotification(12345698));
        // Nothing in the test writes BeaconBorde_List; the service itself added TAG to it while
        // handling the scans.
        assertTrue(app.getSharedPreferences("App_Settings", 0).getStringSet("BeaconBorde_List", null).contains(TAG));
    }

    @Test
    public void unTagPropioQueSeVaAvisaFueraDeRangoYAlApagarElBluetoothTambien() throws Exception {
        // With salir_de_zona on, four rounds with TAG present are followed by rounds with only
        // ALARMA until notification 101091 appears. The Bluetooth-off broadcast then gives
        // 12345689.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("salir_de_zona", true).commit();
        int[] escaneos = {0};
        escanearHasta(NORMAL, () -> ++escaneos[0] > 3);
        seguirEscaneandoHasta(ALARMA, () -> shadowOf(nm).getNotification(101091) != null);

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(nm).getNotification(12345689));
    }

    @Test
    public void elGuardianAvisaSoloDentroDeSuHorario() {
        // The values fit a start and a length: 600 + 120 = 720 holds 650 but not 800. For the
        // second window, 1380 + 120 = 1500 passes 1440, reaching 60 the next day, so 30 counts and
        // 100 does not.
        List<Horario> horarios = Arrays.asList(new Horario(true, "A_1", 600, 120), new Horario(true, "A_2", 1380, 120));

        assertTrue(guardianDentroDeHorario(horarios, "A_1", 650));
        assertFalse(guardianDentroDeHorario(horarios, "A_1", 800));
        assertTrue(guardianDentroDeHorario(horarios, "A_2", 30));
        assertFalse(guardianDentroDeHorario(horarios, "A_2", 100));
        // A tag with no schedule of its own is watched at any hour, not in the first tag's window.
        assertTrue(guardianDentroDeHorario(horarios, "A_3", 800));
    }

    @Test
    public void alArrancarElTelefonoAvisaDeQueHayQueAbrirLaApp() {
        // A boot broadcast alone, with no service started, posts notification 1 with the
        // es_necesario_lanzar_servicio title.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        Notification aviso = shadowOf(nm).getNotification(1);
        assertNotNull(aviso);
        assertEquals(app.getString(R.string.es_necesario_lanzar_servicio), aviso.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void alApagarElTelefonoElServicioDejaDeEscanearYSePara() throws Exception {
        ServicioLecturaBluetooth servicio = arrancarServicio();
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();

        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        ShadowLooper.idleMainLooper();
        // Static fields outlive a test, so the stopped service is removed from
        // MainActivity.mService before the next test starts one.
        MainActivity.mService = null;

        assertTrue(shadowOf(servicio).isStoppedBySelf());
        assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());
    }

    @Test
    public void alDestruirseElServicioDejaDeEscanearYDeEscucharElBluetooth() throws Exception {
        ServicioLecturaBluetooth servicio = arrancarServicio();
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the scan loop has run once
        // onDestroy is called directly on the instance, without going through a ServiceController.
        servicio.onDestroy();
        MainActivity.mService = null;
        // A new empty list is put in the Singleton, and assertSame later shows no scan loop
        // replaced it during the 10 s of looper time.
        ArrayList<ScanResult> nada = new ArrayList<>();
        Singleton.getInstance().setBeaconEscaneados(nada);

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        ShadowLooper.idleMainLooper();

        assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());
        assertSame(nada, Singleton.getInstance().getBeaconEscaneados()); // no scan loop publishes
        // Unlike the running service in the out-of-range test, a destroyed one posts nothing when
        // Bluetooth goes off.
        assertNull(shadowOf(nm).getNotification(12345689)); // no Bluetooth receiver
    }

    @Test
    public void sinPantallasEnlazadasElServicioPasaAPrimerPlano() {
        // Binding and then unbinding leaves the service with no bound screen, which must move it
        // to the foreground with a notification. destroy ends it so it does not outlive the test.
        ServiceController<ServicioLecturaBluetooth> c = Robolectric.buildService(ServicioLecturaBluetooth.class).create().bind();
        c.unbind();
        assertNotNull(shadowOf(c.get()).getLastForegroundNotification());
        c.destroy();
    }

    @Test
    public void unaConexionFallidaSeLeDiceALaPantalla() {
        // A one-element array lets the anonymous listener report NombreCambiado(false) back to the
        // test.
        boolean[] fallo = {false};
        LecturaBeacon lector = new LecturaBeacon(app);
        lector.setInterfaz(new InterfazLecturaBeacon() {
            public void NombreCambiado(boolean cambiado) { fallo[0] = !cambiado; }
            public void PTLFinalizado(boolean finalizado) { }
            public void NivelBateriaMac(String bateria) { }
        });
        BluetoothDevice beacon = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("D4:36:39:A1:42:02");
        // The device has a different MAC than TAG's, and the ScanResult has no record.
        // CambiaNombre needs only the device to open a GATT connection.
        lector.CambiaNombre(new ScanResult(beacon, null, -60, 0), "Nuevo", null);

        // A failed connection that ends disconnected must reach the listener as
        // NombreCambiado(false), which sets fallo[0].
        shadowOf(beacon).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);

        assertTrue(fallo[0]);
    }

    /**
     * Starts the service and, every scan of its loop, feeds the registered callbacks the beacon
     * uuid_4201 until the condition holds (the lists come from the stand-in meanwhile).
     */
    private void escanearHasta(String uuid, BooleanSupplier hecho) throws Exception {
        arrancarServicio();
        // Two seconds of looper time let the service's loop run before the first advertisement is
        // fed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        seguirEscaneandoHasta(uuid, hecho);
    }

    /** Creates the service with Bluetooth on and waits for its first scan to be registered. */
    private static ServicioLecturaBluetooth arrancarServicio() throws Exception {
        // Bluetooth is switched on before the service is created, so the service can register its
        // scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // As ClienteMenuPrincipal's binding does, MainActivity holds the running service.
        MainActivity.mService = Robolectric.buildService(ServicioLecturaBluetooth.class).create().get();
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // The scan is registered after create returns, so this waits until the scanner holds at
        // least one callback.
        esperar(() -> !shadowOf(scanner).getScanCallbacks().isEmpty());
        return MainActivity.mService;
    }

    /** Feeds the running service's scans the beacon uuid_4201 until the condition holds. */
    private void seguirEscaneandoHasta(String uuid, BooleanSupplier hecho) throws Exception {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();

        // The 62-byte record starts with a fixed header of 9 bytes, then 16 UUID bytes at 9 to 24
        // and the number 4201 at 25 and 26. The remaining bytes stay zero.
        byte[] bytes = new byte[62];
        byte[] cabecera = {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15};
        System.arraycopy(cabecera, 0, bytes, 0, cabecera.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            // Each pair of hex characters becomes one byte, so "ab" gives 171, stored as (byte)
            // -85.
            bytes[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // 4201 is 0x1069, so byte 25 gets 4201 >> 8 = 16 and byte 26 gets (byte) 4201 = 105, high
        // byte first.
        bytes[25] = 4201 >> 8;
        bytes[26] = (byte) 4201;
        ScanResult resultado = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("D4:36:39:A1:42:01"),
                ScanRecord.parseFromBytes(bytes), -60, 0);

        // Each round gives the same result, with RSSI -60, to every registered callback. It then
        // advances the looper 4 s so the service's loop and posted work run before the condition
        // is checked.
        esperar(() -> {
            for (ScanCallback cb : shadowOf(scanner).getScanCallbacks()) {
                cb.onScanResult(1, resultado);
            }
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            return hecho.getAsBoolean();
        });
    }

    /** Puts TAG in the smart-alert list, as ClientePantallaAlertaInteligente does. */
    private void vigilarConAlertaInteligente() {
        // The list is stored as a JSON array string holding only TAG.
        app.getSharedPreferences("AlertaInteligenteBeacons", 0).edit()
                .putString("AlertaInteligenteBeacons", "[\"" + TAG + "\"]").commit();
    }

    /** Leaves TAG lost again, as the other tests expect it. */
    private static void dejarAlertaAbierta() throws Exception {
        // The alert is reopened only when it is closed. The call sends no Usuario, so the history
        // line takes its name from creator 2.
        if (!alertaAbierta()) post("Crear_Alerta_Tag", "ID_Encontrado_Tag", TAG, "Descripcion", "Perdido", "ID_Creador_Alarma", "2");
    }

    private static boolean alertaAbierta() {
        try {
            return ClienteTagsTest.alertaAbierta(TAG);
        } catch (Exception e) {
            return false;
        }
    }

    private static String ultimaLatitud() {
        try {
            // Only the first element's Latitud is read. An empty answer throws JSONException, and
            // the catch turns it into "".
            return new JSONArray(post("UltimaLocalizacion", "ID_Tag", TAG)).getJSONObject(0).getString("Latitud");
        } catch (Exception e) {
            return "";
        }
    }
}
