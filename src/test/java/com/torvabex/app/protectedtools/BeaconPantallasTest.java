/*
 * Robolectric tests of a client's per-tag screens: settings, guardian and its schedule, smart
 * alert, double push, camera trigger, distance search, temperature and last location. A beacon is
 * played by a ScanResult that beacon builds from raw advertisement bytes, and alimentar delivers
 * it to the screen's scan callbacks. GATT readings are handed to the shadow callback by hand.
 * Results are checked in SharedPreferences, the content resolver, Singleton or the views, and
 * server data through the backend that BackendDePrueba starts once.
 */
package com.torvabex.app.protectedtools;

import static com.torvabex.app.protectedtools.BackendDePrueba.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.torvabex.app.protectedtools.Clases.Horario;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Per-tag settings and beacon screens of a client. A fed ScanResult stands in for the beacon.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconPantallasTest {
    /**
     * Package-visible so AsignarTagTest builds beacons with the same UUID. A tag's ID is this
     * UUID, an underscore and the major, for example UUID_101.
     */
    static final String UUID = "476C6F62-616C-2D54-6167-000000000000";
    /**
     * A second UUID, fed for the tag's button press that the camera screen reacts to.
     */
    private static final String ALARMA = "414C4152-4D00-0000-0000-000000000000";
    private Application app;

    @BeforeClass
    public static void backend() throws Exception {
        BackendDePrueba.arrancar();
    }

    @Before
    public void antes() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Emptied before each test so scanned beacons from one test never reach another test's
        // screen.
        Singleton.getInstance().setBeaconEscaneados(new ArrayList<>());
    }

    /** An iBeacon advertisement (header, uuid, major) plus a scan response with the name. */
    static ScanResult beacon(String uuid, int major, int rssi, String mac, String nombre) {
        // The 62 bytes are laid out as header at 0 to 8, UUID at 9 to 24, major at 25 to 26, and
        // the name field from 30; bytes not written stay zero.
        byte[] b = new byte[62];
        byte[] cabecera = {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15};
        System.arraycopy(cabecera, 0, b, 0, cabecera.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits becomes one byte, so the 32 digits fill 16 bytes.
            b[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // The major is stored high byte first: 777 gives 3 and 9, since 3*256+9 = 777.
        b[25] = (byte) (major >> 8);
        b[26] = (byte) major;
        // The length byte also counts the type byte after it, hence the +1: Nuevo gives 6.
        b[30] = (byte) (nombre.length() + 1);
        b[31] = 0x09;
        System.arraycopy(nombre.getBytes(), 0, b, 32, nombre.length());
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), ScanRecord.parseFromBytes(b), rssi, 0);
    }

    /** Waits for the screen's scan to start and hands the result to every registered callback. */
    static void alimentar(ScanResult resultado) throws InterruptedException {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        esperar(() -> !shadowOf(scanner).getScanCallbacks().isEmpty());
        // Iterates over a copy so that a callback which stops or restarts its scan while being
        // called does not change the list underneath.
        for (ScanCallback cb : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, resultado);
        }
    }

    private static Intent delTag(Class<?> pantalla, int major, String modelo) {
        // The extras a tag screen is started with: the ID as UUID_major, a display name and the
        // beacon model.
        return new Intent(RuntimeEnvironment.getApplication(), pantalla)
                .putExtra("mac_pasada", UUID + "_" + major)
                .putExtra("nombre_pasado", "Beacon " + major)
                .putExtra("modelobeacon_pasado", modelo);
    }

    private List<String> listaGuardada(String fichero) {
        // Reads a list saved as JSON in the preferences file whose key has the same name as the
        // file.
        return new Gson().fromJson(app.getSharedPreferences(fichero, 0).getString(fichero, ""), new TypeToken<List<String>>() {}.getType());
    }

    @Test
    public void cadaAjusteCambiaLaPreferenciaQueLeeElCodigo() {
        AppCompatActivity ajustes = Robolectric.buildActivity(Ajustes.class).setup().get();
        PreferenceFragmentCompat fragmento = (PreferenceFragmentCompat) ajustes.getSupportFragmentManager().findFragmentById(R.id.contenedorAjustes);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // Each pair is a key and its default. One click must flip the value, so afterwards the
        // stored value is the opposite of the default.
        Object[][] claves = {{"sonido", true}, {"luz", true}, {"vibracion", true}, {"smartphonesonido", true}, {"guardian", false}, {"salir_de_zona", false}};
        for (Object[] c : claves) {
            fragmento.findPreference((String) c[0]).performClick();
            assertEquals(c[0].toString(), !(Boolean) c[1], prefs.getBoolean((String) c[0], (Boolean) c[1]));
        }
        // Read with ? as the fallback, so "0" proves the map type was actually written.
        assertEquals("0", prefs.getString("tipo_mapa_key", "?"));
    }

    @Test
    public void activarElGuardianLoGuardaEnLaListaQueLeeElServicio() {
        // Puts a scanned beacon for tag 101 in Singleton before the screen opens.
        Singleton.getInstance().setBeaconEscaneados(new ArrayList<>(Arrays.asList(beacon(UUID, 101, -60, "D4:36:39:A1:10:01", "Taladro"))));
        Activity guardian = Robolectric.buildActivity(ClientePantallaGuardian.class, delTag(ClientePantallaGuardian.class, 101, "Pro One")).setup().get();

        guardian.findViewById(R.id.btnActivarGuardian).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Moves the looper one more second so work that the confirmation posts with a delay also
        // runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(app.getSharedPreferences("App_Settings", 0).getStringSet("Guardian_List", null).contains(UUID + "_101"));
    }

    @Test
    public void elHorarioDelGuardianSeGuardaConElIdDelTag() {
        ActivityController<ClientePantallaHorarioGuardian> c = Robolectric.buildActivity(ClientePantallaHorarioGuardian.class,
                delTag(ClientePantallaHorarioGuardian.class, 102, "Pro")).setup();
        Activity horario = c.get();
        ((SwitchCompat) horario.findViewById(R.id.switchHorarioGuardian)).setChecked(true);
        ((TimePicker) horario.findViewById(R.id.tpHoraInicio)).setHour(22);
        ((TimePicker) horario.findViewById(R.id.tpHoraInicio)).setMinute(30);
        ((NumberPicker) horario.findViewById(R.id.npHora)).setValue(3);
        c.pause().stop(); // a process killed in the background never reaches onDestroy

        List<Horario> guardados = new Gson().fromJson(app.getSharedPreferences("Horarios", 0).getString("Horarios", ""), new TypeToken<List<Horario>>() {}.getType());
        // Taken from the end of the list, since schedules saved earlier may come before it.
        Horario h = guardados.get(guardados.size() - 1);
        assertEquals(UUID + "_102", h.getMajorBeacon());
        assertTrue(h.getHorarioActivo());
        // Times are minutes from midnight: 22:30 is 22*60+30 = 1350.
        assertEquals(22 * 60 + 30, h.getHoraInicio());
        // The picker's 3 is stored as 180, that is three hours in minutes.
        assertEquals(180, h.getHoraFin());
    }

    @Test
    public void laAlertaInteligenteGuardaElTagPulsado() {
        // This screen takes the tag from Singleton, not from Intent extras.
        Singleton.getInstance().setID_Tag_Pulsado(UUID + "_102");
        ActivityController<ClientePantallaAlertaInteligente> c = Robolectric.buildActivity(ClientePantallaAlertaInteligente.class).setup();
        ((SwitchCompat) c.get().findViewById(R.id.switchAlertaInteligente)).setChecked(true);
        c.pause().stop(); // a process killed in the background never reaches onDestroy

        assertTrue(listaGuardada("AlertaInteligenteBeacons").contains(UUID + "_102"));
    }

    @Test
    public void elDoblePushGuardaElTagSeguidoDelNumero() {
        Singleton.getInstance().setID_Tag_Pulsado(UUID + "_103");
        ActivityController<ClientePantallaDoblePush> c = Robolectric.buildActivity(ClientePantallaDoblePush.class).setup();
        ((SwitchCompat) c.get().findViewById(R.id.switchDoblePush)).setChecked(true);
        ((EditText) c.get().findViewById(R.id.etNumeroContacto)).setText("600111222");
        c.pause().stop(); // a process killed in the background never reaches onDestroy

        List<String> lista = listaGuardada("DoblePushCambiados");
        // The number is stored right after the tag ID in the same flat list.
        assertEquals("600111222", lista.get(lista.indexOf(UUID + "_103") + 1));
    }

    @Test
    public void elBotonDelTagDisparaLaFotoYLaGuarda() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Singleton.getInstance().setID_Tag_Pulsado(UUID + "_101");
        Singleton.getInstance().setEstaEnSelfie(true);
        // SDK 35 saves through MediaStore: the first insert gets id 1.
        ByteArrayOutputStream foto = new ByteArrayOutputStream();
        // Bytes written for the first MediaStore image land in foto, so a non-empty stream proves
        // a photo was saved.
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), foto);
        Robolectric.buildActivity(ClientePantallaCamara.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The alarm UUID with major 101 matches the pressed tag UUID_101, as that tag's button
        // would.
        alimentar(beacon(ALARMA, 101, -60, "D4:36:39:A1:10:01", "Taladro"));
        // Four seconds of looper time let the screen's delayed capture run.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        esperar(() -> foto.size() > 0);
        assertEquals("image/jpeg", shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }

    @Test
    public void laCamaraCerradaSinAtrasNoSigueBuscandoLaAlarma() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Singleton.getInstance().setID_Tag_Pulsado(UUID + "_101");
        Singleton.getInstance().setEstaEnSelfie(true);
        ActivityController<ClientePantallaCamara> c = Robolectric.buildActivity(ClientePantallaCamara.class).setup();
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        esperar(() -> !shadowOf(scanner).getScanCallbacks().isEmpty());
        c.pause().stop().destroy(); // ended without back, e.g. by a rotation
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Calls every callback still registered, as a late scan result would after the screen is
        // gone.
        for (ScanCallback cb : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon(ALARMA, 101, -60, "D4:36:39:A1:10:01", "Taladro"));
        }
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Thread.sleep(1000); // room for a capture on the camera's thread
        // No insert means no photo was started.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        // Reset so that later tests do not start with the selfie flag on.
        Singleton.getInstance().setEstaEnSelfie(false);
    }

    @Test
    public void laSenalDelBeaconMarcaLaDistanciaConPitidoYVibracion() throws Exception {
        List<MediaPlayer> pitidos = new ArrayList<>();
        // Lets ShadowMediaPlayer accept any data source, so the screen's beep player can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> pitidos.add(mp));
        // The model is set in Singleton as well as in the extras.
        Singleton.getInstance().setModeloBeacon("Pro");
        Activity busca = Robolectric.buildActivity(ClientePantallaBusca.class, delTag(ClientePantallaBusca.class, 102, "Pro")).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        TextView distancia = busca.findViewById(R.id.tvDistanciaBLE);

        // A stronger signal means a nearer beacon: -95 reads as far, -70 medium, -50 near and -40
        // very near.
        int[] rssi = {-95, -70, -50, -40};
        int[] banda = {R.string.ble_lejos, R.string.ble_media_distancia, R.string.ble_cerca, R.string.ble_muy_cerca};
        for (int i = 0; i < rssi.length; i++) {
            alimentar(beacon(UUID, 102, rssi[i], "D4:36:39:A1:10:02", "Amoladora"));
            ShadowLooper.idleMainLooper();
            assertEquals(busca.getString(banda[i]), distancia.getText().toString());
        }
        // The newest player is the beep for the last reading.
        assertTrue(pitidos.get(pitidos.size() - 1).isPlaying());
        assertTrue(shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating());
    }

    @Test
    public void laBusquedaSigueTrasPerderElFocoYMarcaSinConexion() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ActivityController<ClientePantallaBusca> c = Robolectric.buildActivity(ClientePantallaBusca.class, delTag(ClientePantallaBusca.class, 102, "Pro")).setup();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        TextView distancia = c.get().findViewById(R.id.tvDistanciaBLE);
        alimentar(beacon(UUID, 102, -70, "D4:36:39:A1:10:02", "Amoladora"));
        ShadowLooper.idleMainLooper();

        c.windowFocusChanged(false).windowFocusChanged(true); // e.g. the notification shade
        alimentar(beacon(UUID, 102, -50, "D4:36:39:A1:10:02", "Amoladora"));
        ShadowLooper.idleMainLooper();
        assertEquals(c.get().getString(R.string.ble_cerca), distancia.getText().toString());

        Thread.sleep(3100); // the beacon goes silent
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Real time and looper time both pass three seconds with no result, and the label must
        // turn to no connection.
        assertEquals(c.get().getString(R.string.ble_sin_conexion), distancia.getText().toString());
    }

    @Test
    public void sinElPitidoDelMovilLaSenalNoSuena() throws Exception {
        // commit writes at once, before the screen reads the preference as it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("smartphonesonido", false).commit();
        List<MediaPlayer> pitidos = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> pitidos.add(mp));
        Robolectric.buildActivity(ClientePantallaBusca.class, delTag(ClientePantallaBusca.class, 102, "Pro")).setup();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        alimentar(beacon(UUID, 102, -70, "D4:36:39:A1:10:02", "Amoladora"));
        ShadowLooper.idleMainLooper();

        // A player is still created, but it must not play.
        assertFalse(pitidos.get(pitidos.size() - 1).isPlaying());
    }

    @Test
    public void laTemperaturaLeidaSeMuestraYSeGuarda() {
        ScanResult sierra = beacon(UUID, 103, -60, "D4:36:39:A1:10:03", "Sierra");
        Singleton.getInstance().setBeaconEscaneados(new ArrayList<>(Arrays.asList(sierra)));
        Activity temperatura = Robolectric.buildActivity(ClientePantallaTemperatura.class, delTag(ClientePantallaTemperatura.class, 103, "Pro One+")).setup().get();
        ShadowLooper.idleMainLooper();

        // The beacon answers with one characteristic (no read/write properties, so the shadow
        // does not call back by itself); the reading is handed to the GATT callback by hand.
        BluetoothGatt gatt = shadowOf(sierra.getDevice()).getBluetoothGatts().get(0);
        BluetoothGattService servicio = new BluetoothGattService(java.util.UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Properties of 0 keep the shadow from calling back on its own.
        BluetoothGattCharacteristic lectura = new BluetoothGattCharacteristic(java.util.UUID.randomUUID(), 0, 0);
        servicio.addCharacteristic(lectura);
        shadowOf(gatt).addDiscoverableService(servicio);
        // Tells the screen's GATT callback that the device has connected.
        shadowOf(gatt).notifyConnection("D4:36:39:A1:10:03");
        lectura.setValue(new byte[]{23, 45});
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, lectura, BluetoothGatt.GATT_SUCCESS);
        ShadowLooper.idleMainLooper();

        // The raw bytes are shown in Arrays.toString form: {23, 45} reads [23, 45].
        assertEquals("[23, 45]", ((TextView) temperatura.findViewById(R.id.tvTemperatura)).getText().toString());
        assertEquals("[23, 45]", Singleton.getInstance().getTemperaturaHumedadJuntas());
        // The spinner is hidden once a reading arrives.
        assertEquals(View.GONE, temperatura.findViewById(R.id.pbEsperandoTemperatura).getVisibility());
    }

    @Test
    public void sinElBeaconEnElEscaneoLaTemperaturaAvisaYNoEspera() {
        Singleton.getInstance().setBeaconEscaneados(new ArrayList<>());
        Activity temperatura = Robolectric.buildActivity(ClientePantallaTemperatura.class, delTag(ClientePantallaTemperatura.class, 103, "Pro One+")).setup().get();

        // With no scanned beacon, the screen warns at once and hides the spinner instead of
        // waiting for a reading.
        assertEquals(temperatura.getString(R.string.cli_beacon_no_encontrado), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, temperatura.findViewById(R.id.pbEsperandoTemperatura).getVisibility());
    }

    @Test
    public void laUltimaUbicacionEsLaMasRecienteDelServidor() throws Exception {
        Singleton.getInstance().setID_Tag_Pulsado(UUID + "_103");
        Activity ubicacion = Robolectric.buildActivity(ClientePantallaUltimaUbicacion.class).setup().get();
        TextView cabecera = ubicacion.findViewById(R.id.tvUltimaUbicacion);

        // The header fills only when the server's answer arrives from another thread, so it is
        // polled.
        esperar(() -> cabecera.getText().length() > 0);
        // It must end with the newest timestamp the test data holds for tag UUID_103.
        assertTrue(cabecera.getText().toString().endsWith("2024-05-19 12:00:00"));
    }
}
