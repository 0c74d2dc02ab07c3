/*
 * Runs as an Android service that scans for Bluetooth LE beacons on a repeating timer and matches
 * each result's UUID_major key against two lists downloaded from the server. From those matches it
 * raises notifications, places phone calls or sends server requests. onCreate reads the schedule
 * and double-push settings and starts CargaListas, whose AsyncCargaListas refills the static
 * ListaAlertas, ListaMisTags and ListaMisTagsModBeacon. It then starts the scan loop, which reads
 * those lists on the main thread. Each scan pass with results compares the owned tags seen now
 * with a baseline kept from an earlier pass, on a three-pass cycle counted by cantidadEscaneos, to
 * detect tags leaving or entering range. Binding drops foreground status, the last unbind restores
 * it, and onDestroy or removeLocationUpdates stop both loops and the scanner.
 */
package com.torvabex.app.protectedtools.Clases;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import com.torvabex.app.protectedtools.BeaconUtils;
import com.torvabex.app.protectedtools.ClienteMenuPrincipal;
import com.torvabex.app.protectedtools.ClientePantallaTags;
import com.torvabex.app.protectedtools.DistribuidorPantallaClientes;
import com.torvabex.app.protectedtools.MainActivity;
import com.torvabex.app.protectedtools.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicioLecturaBluetooth extends Service {

    /**
     * Used only as a prefix for the extra and action names declared below.
     */
    private static final String PACKAGE_NAME = "com.google.android.gms.location.sample.locationupdatesforegroundservice";

    private static final String TAG = "resPOINT";

    /**
     * onStartCommand stops the service when the starting intent carries this extra set to true.
     */
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME + ".started_from_notification";

    /**
     * Period of the scan loop in milliseconds, measured from one scan start to the next; the
     * scanner itself is configured with TiempoDeEscaneo through IniciaEscaneo.
     */
    final int TiempoEntreEscaneos = 4000;
    final int TiempoDeEscaneo = 3900;  //3.9 segundos

    /**
     * The gaps below are compared with System.currentTimeMillis() by the alert helpers; for
     * example an alarm shown at t=0 blocks further alarm notifications until t=60000.
     */
    final int TiempoActualizacionListas = 30000;                    //30 segundos
    final int TiempoEntreNotificacionTagEncontrado = 300000;        //5 minutos
    final int TiempoEntreNotificacionAlarma = 60000;                //1 minuto
    final int TiempoEntreNotificacionBateria = 3600000;             //1 hora
    /**
     * Battery value, as parsed from the scanner's battery helpers, at or below which an owned tag
     * raises a battery notification; 20 itself triggers it.
     */
    final int NivelMinBateria = 20;

    /**
     * Set in onCreate; on Android O and later it is taken again from
     * getSystemService(NotificationManager.class) before the channel is created.
     */
    private NotificationManager mNotificationManager;
    public static final String ACTION_BROADCAST = PACKAGE_NAME + ".broadcast";
    public static final String EXTRA_LOCATION = PACKAGE_NAME + ".location";
    private static final String CHANNEL_ID = "channel_01";
    /**
     * Id of the foreground notification posted in onUnbind; the other notifications use their own
     * literal ids, so none of them replaces it.
     */
    private static final int NOTIFICATION_ID = 12345678;
    /**
     * Handler on the "ServicioBle" worker thread made in onCreate; onDestroy clears it and quits
     * its looper, so it must not be used after destruction.
     */
    private Handler mServiceHandler;
    /**
     * The scan loop and the list reloads run on these; removeLocationUpdates and onDestroy empty
     * them.
     */
    private final Handler handler = new Handler();
    private final Handler handlerListas = new Handler();
    /**
     * Returned by onBind and onRebind paths; a bound client calls getService on it to reach this
     * instance directly.
     */
    private final IBinder mBinder = new LocalBinderBle();

    /**
     * Set by onConfigurationChanged and cleared by onBind and onRebind; when still true at unbind,
     * onUnbind skips promoting the service to the foreground.
     */
    private boolean mChangingConfiguration = false;

    /**
     * Static, so every instance in the process shares them. AsyncCargaListas clears and refills
     * them in onPostExecute on the main thread, the same thread the scan loop reads them on.
     * ListaAlertas holds the "ID" values of the first array in the server reply, and ListaMisTags
     * those of the second.
     */
    private static final ArrayList<String> ListaAlertas = new ArrayList<>();
    private static final ArrayList<String> ListaMisTags = new ArrayList<>();
    /**
     * Kept parallel to ListaMisTags: index j holds the "modelo_beacon" value of the tag at index j
     * there, which the battery check uses to pick the reader.
     */
    private static final ArrayList<String> ListaMisTagsModBeacon = new ArrayList<>();

    /**
     * Time of the last alarm, battery and found notification; 0 lets the first of each fire
     * immediately.
     */
    private long TimeUltimaAlertaAlarma = 0;
    private long TimeUltimaAlertaBateria = 0;
    private long TimeUltimaAlertaTagEncontrado = 0;

    /**
     * Created in onCreate; the scan loop, the Bluetooth receiver and both shutdown paths all use
     * this one scanner.
     */
    private LecturaBeacon lector;

    /**
     * A tag's own key uses UUID_Normal. When a result with the same major advertises UUID_ALARM
     * instead, the scan loop treats it as that tag being pressed.
     */
    private final String UUID_ALARM = "414C4152-4D00-0000-0000-000000000000";
    private final String UUID_Normal = "476C6F62-616C-2D54-6167-000000000000";

    /**
     * Owned keys seen in the current pass, mirrored into the "BeaconBorde_List" string set; both
     * are emptied at the start of every pass that has results.
     */
    private ArrayList<String> beaconParaBordeDeConexion = new ArrayList<>();
    /**
     * Reloaded from the "Guardian_List" string set of "App_Settings" on each pass with results;
     * stays empty when that set is absent.
     */
    private ArrayList<String> beaconGuardianList;

    private SharedPreferences loginPreferences;
    private SharedPreferences shared;

    private ArrayList<String> misBeaconParaInOut = new ArrayList<>();  //Lista de beacons encontrados de mi propiedad en escaneo
    private ArrayList<String> misBeaconParaInOutViejos = new ArrayList<>();  //Lista de beacons encontrados de mi propiedad en escaneo anterior
    /**
     * cantidadMisTags counts owned tags in the current pass and is static; cantidadMisTagsViejos
     * copies it on pass 0 of each cycle. cantidadEscaneos cycles 0, 1, 2, 0 and only advances on
     * passes that found something.
     */
    private static Integer cantidadMisTags = 0;
    private Integer cantidadEscaneos = 0;
    private Integer cantidadMisTagsViejos = 0;

    //HORARIOS
    private SharedPreferences configHorarioPreferences;
    /**
     * Replaced by Gson on every pass with results; it is null while no "Horarios" JSON is stored,
     * which guardianDentroDeHorario accepts.
     */
    private ArrayList<Horario> arrayListHorario = new ArrayList<>();

    private int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    //DOBLE PUSH
    private SharedPreferences configDoblePushPreferences;
    /**
     * Read as pairs: a tag key followed by the phone number llamarAContacto dials when that tag is
     * pressed. It is null while nothing is stored.
     */
    private ArrayList<String> arrayListDoblePush = new ArrayList<>();

    //ALERTA INTELIGENTE
    private SharedPreferences spIsForeground;
    /**
     * Writes "isForeground" (read above on every scan) as the app comes to the front or leaves it,
     * and once when the service starts.
     */
    private final LifecycleEventObserver primerPlano = (owner, event) -> getSharedPreferences("lifecycle", Context.MODE_PRIVATE).edit()
            .putBoolean("isForeground", owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)).apply();
    private SharedPreferences spAlertaInteligente;
    /**
     * Keys of tags enrolled for smart alerts, loaded from "AlertaInteligenteBeacons" each pass;
     * null while nothing is stored, which both smart-alert blocks check.
     */
    private ArrayList<String> arrayListBeaconsAlertaInteligente = new ArrayList<>();


    //constructor
    public ServicioLecturaBluetooth() {
    }

    /**
     * Everything started here runs later on the main thread: both loops are posted with delays, so
     * they begin after onCreate returns and after mNotificationManager and the channel exist.
     */
    @Override
    public void onCreate() {
        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        shared = getSharedPreferences("App_Settings", MODE_PRIVATE);

        beaconGuardianList = new ArrayList<>();
        // Default preferences hold the "guardian" and "salir_de_zona" switches; the scan runnables
        // capture this instance and read it on every pass.
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        configHorarioPreferences = getSharedPreferences("Horarios", MODE_PRIVATE);
        Gson gsonHorario = new Gson();
        // With nothing stored the default is "", for which Gson returns null, so arrayListHorario
        // and arrayListDoblePush can be null until settings are saved.
        String jsonHorario = configHorarioPreferences.getString("Horarios", "");
        Type typeHorario = new TypeToken<List<Horario>>() {
        }.getType();
        arrayListHorario = gsonHorario.fromJson(jsonHorario, typeHorario);

        configDoblePushPreferences = getSharedPreferences("DoblePushCambiados", MODE_PRIVATE);
        Gson gsonDoblePush = new Gson();
        String jsonDoblePush = configDoblePushPreferences.getString("DoblePushCambiados", "");
        Type typeDoblePush = new TypeToken<List<String>>() {
        }.getType();
        arrayListDoblePush = gsonDoblePush.fromJson(jsonDoblePush, typeDoblePush);

        // First server fetch; until its reply arrives the static lists keep what they already
        // held, which is nothing in a fresh process.
        CargaListas();
        // Removed again in onDestroy; ProcessLifecycleOwner delivers its events on the main
        // thread.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(primerPlano);

        Log.d("Servicio Bluetooth", "Creado");

        // Registered on the application context, so both unregister calls must use that same
        // context to find it.
        getApplicationContext().registerReceiver(bStateReceiver, new
                IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // Takes this service as its context; the scan settings it needs are set right after.
        lector = new LecturaBeacon(this);
        lector.IniciaEscaneo(TiempoDeEscaneo);  //Configuro el tiempo, SI NO LO HAGO NO SABE EL TIEMPO Y NO ESCANEA NADA!

        //El handler se encarga de iniciar la búsqueda de scan handler.postDelayed(runnable,tiempoInicio)
        // Main scan loop. It starts 2 s after creation, then reposts itself every
        // TiempoEntreEscaneos. Each run starts a scan and schedules reading its results once
        // GetTiempoLectura has passed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                lector.IniciarScanCallback(); //Empieza a escanear.
                handler.postDelayed(new Runnable() { //Lee los resultados cuando termina el tiempo de lectura.
                    @Override
                    public void run() {

                        // The results of the scan started above are also published through
                        // Singleton, so other code can read the latest pass.
                        ArrayList<ScanResult> tempList = lector.GetListaResultados();

                        Singleton.getInstance().setBeaconEscaneados(tempList);

                        // Everything below runs only when the pass found at least one beacon. An
                        // empty pass leaves the baseline, the counters and cantidadEscaneos as
                        // they were, so the three-pass cycle pauses until something is seen again.
                        if (tempList.size() > 0) {
                            boolean guardianActivo = sharedPreferences.getBoolean("guardian", false);
                            try {
                                // A null set makes addAll throw, and the catch leaves
                                // beaconGuardianList empty because it was already cleared.
                                Set<String> b = shared.getStringSet("Guardian_List", null);
                                beaconGuardianList.clear();
                                beaconGuardianList.addAll(b);
                                Log.e("CONTIENE", String.valueOf(beaconGuardianList));
                            } catch (Exception ex) {
                            }
                            try {
                                // Resets the per-pass edge list both in memory and in
                                // "BeaconBorde_List"; owned tags seen below add themselves back.
                                beaconParaBordeDeConexion.clear();
                                SharedPreferences.Editor editor = shared.edit();
                                HashSet<String> hs = new HashSet<String>();
                                editor.putStringSet("BeaconBorde_List", hs);
                                editor.apply();
                            } catch (Exception ignored) {
                            }

                            // Re-read on each pass so schedules and double-push numbers saved
                            // elsewhere take effect without restarting the service.
                            configHorarioPreferences = getSharedPreferences("Horarios", MODE_PRIVATE);
                            Gson gsonHorario = new Gson();
                            String jsonHorario = configHorarioPreferences.getString("Horarios", "");
                            Type typeHorario = new TypeToken<List<Horario>>() {
                            }.getType();
                            arrayListHorario = gsonHorario.fromJson(jsonHorario, typeHorario);

                            configDoblePushPreferences = getSharedPreferences("DoblePushCambiados", MODE_PRIVATE);
                            Gson gsonDoblePush = new Gson();
                            String jsonDoblePush = configDoblePushPreferences.getString("DoblePushCambiados", "");
                            Type typeDoblePush = new TypeToken<List<String>>() {
                            }.getType();
                            arrayListDoblePush = gsonDoblePush.fromJson(jsonDoblePush, typeDoblePush);

                            // "isForeground" is written by the lifecycle observer and read by both
                            // smart-alert blocks below.
                            spIsForeground = getSharedPreferences("lifecycle", Context.MODE_PRIVATE);

                            //ALERTA INTELIGENTE
                            spAlertaInteligente = getSharedPreferences("AlertaInteligenteBeacons", MODE_PRIVATE);
                            // Re-read each pass like the lists above, so enrolment changes apply
                            // on the next pass.
                            Gson gsonAlertaInteligente = new Gson();
                            String jsonAlertaInteligente = spAlertaInteligente.getString("AlertaInteligenteBeacons", "");
                            Type typeAlertaInteligente = new TypeToken<List<String>>() {
                            }.getType();
                            arrayListBeaconsAlertaInteligente = gsonAlertaInteligente.fromJson(jsonAlertaInteligente, typeAlertaInteligente);

                            // Counts processed results so the screens are refreshed once, after
                            // the last result.
                            int TiempoEspera = 0;
                            if (cantidadEscaneos == 0) {  //1 vez cada tres escaneos.
                                // On pass 0 of each cycle the previous pass's owned tags and count
                                // become the baseline. For example, if the previous pass saw [_5,
                                // _9], later passes compare against those two until the next pass
                                // 0.
                                misBeaconParaInOutViejos.clear();
                                misBeaconParaInOutViejos.addAll(misBeaconParaInOut);
                                cantidadMisTagsViejos = cantidadMisTags;
                            }
                            // Reset before the loop; both are rebuilt from this pass's results
                            // only.
                            misBeaconParaInOut.clear();
                            cantidadMisTags = 0;

                            // Each result's key is the UUID from BeaconUtils, an underscore and
                            // the major, as in "<uuid>_17"; ListaAlertas and ListaMisTags are
                            // matched on that form ignoring case.
                            for (int k = 0; k < tempList.size(); k++) {
                                Log.e("Encontrado: ", BeaconUtils.getUUID(tempList.get(k).getScanRecord().getBytes()) + "_" + BeaconUtils.getMajor(tempList.get(k).getScanRecord().getBytes()));

                                // A tag that the server lists under alerts raises an alarm
                                // notification, throttled by NuevaAlertaAlarma.
                                if (EstaenAlertas(BeaconUtils.getUUID(tempList.get(k).getScanRecord().getBytes()) + "_" + BeaconUtils.getMajor(tempList.get(k).getScanRecord().getBytes()))) {
                                    Log.e("Alerta", "Tag con alerta encontrado");
                                    NuevaAlertaAlarma(BeaconUtils.getUUID(tempList.get(k).getScanRecord().getBytes()) + "_" + BeaconUtils.getMajor(tempList.get(k).getScanRecord().getBytes()));
                                }
                                if (EstaenMistags(BeaconUtils.getUUID(tempList.get(k).getScanRecord().getBytes()) + "_" + BeaconUtils.getMajor(tempList.get(k).getScanRecord().getBytes()))) {
                                    cantidadMisTags++;
                                    // Only "_" plus the major is kept; the comparisons after the
                                    // loop rebuild the full key as UUID_Normal + this value.
                                    misBeaconParaInOut.add("_" + BeaconUtils.getMajor(tempList.get(k).getScanRecord().getBytes()));
                                    //*******************************BATERIA************************************************************
                                    for (int j = 0; j < ListaMisTags.size(); j++) {
                                        // Finds the tag's index in ListaMisTags to read its model
                                        // at the same index. "P" is read with GetNivelBateria,
                                        // "P+" and "PR" with getNivelBateriaV3V6, and other models
                                        // are not checked. The helper must return a decimal string
                                        // for Integer.parseInt.
                                        if ((BeaconUtils.getUUID(tempList.get(k).getScanRecord().getBytes()) + "_" + BeaconUtils.getMajor(tempList.get(k).getScanRecord().getBytes())).equals(ListaMisTags.get(j))) {
                                            if (ListaMisTagsModBeacon.get(j).equals("P") && Integer.parseInt(lector.GetNivelBateria(tempList.get(k))) <= NivelMinBateria) {
                                                // The one-hour throttle in NuevaAlertaBateria is
                                                // shared by all tags, so a second low tag within
                                                // that hour is not reported.
                                                NuevaAlertaBateria(tempList.get(k).getDevice().getName());
                                            } else if (ListaMisTagsModBeacon.get(j).equals("P+") && Integer.parseInt(lector.getNivelBateriaV3V6(tempList.get(k))) <= NivelMinBateria) {
                                                NuevaAlertaBateria(tempList.get(k).getDevice().getName());
                                            } else if (ListaMisTagsModBeacon.get(j).equals("PR") && Integer.parseInt(lector.getNivelBateriaV3V6(tempList.get(k))) <= NivelMinBateria) {
                                                NuevaAlertaBateria(tempList.get(k).getDevice().getName());
                                            }
                                        }
                                    }

                                    //GUARDA EL BEACON EN LA LISTA DE BORDE DE CONEXION
                                    if (!beaconParaBordeDeConexion.contains(BeaconUtils.getUUID(tempList.get(k).getScanRecord().getBytes()) + "_" + BeaconUtils.getMajor(tempList.get(k).getScanRecord().getBytes()))) {
                                        // Merges the stored set, or a "0" placeholder if the key
                                        // is absent, with this key and writes the union back; the
                                        // HashSet removes any duplicates the in-memory list
                                        // gathers.
                                        Set<String> b = shared.getStringSet("BeaconBorde_List", Collections.singleton("0"));
                                        beaconParaBordeDeConexion.addAll(b);
                                        beaconParaBordeDeConexion.add(BeaconUtils.getUUID(tempList.get(k).getScanRecord().getBytes()) + "_" + BeaconUtils.getMajor(tempList.get(k).getScanRecord().getBytes()));

                                        SharedPreferences.Editor editor = shared.edit();
                                        Set<String> hs = new HashSet<>(beaconParaBordeDeConexion);
                                        hs.addAll(beaconParaBordeDeConexion);
                                        editor.putStringSet("BeaconBorde_List", hs);
                                        editor.apply();
                                    }

                                    //MODO GUARDIAN
                                    // Guardian mode: an owned tag on the guardian list that
                                    // appears in a scan counts as moved. Whether the user is
                                    // notified depends on the "guardian" switch and on that tag's
                                    // schedule.
                                    if (beaconGuardianList.contains(BeaconUtils.getUUID(tempList.get(k).getScanRecord().getBytes()) + "_" + BeaconUtils.getMajor(tempList.get(k).getScanRecord().getBytes()))) {
                                        // Any sighting of a guardian tag counts as moved. The
                                        // notification also needs the "guardian" switch and the
                                        // tag's schedule, checked in minutes since midnight.
                                        Log.e("ESTA!", "GUARDIAN MOVIDO");
                                        // Minutes since midnight: 14:05 gives 14 * 60 + 5 = 845.
                                        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                                        int currentMin = Calendar.getInstance().get(Calendar.MINUTE);
                                        if (guardianActivo && guardianDentroDeHorario(arrayListHorario, BeaconUtils.getUUID(tempList.get(k).getScanRecord().getBytes()) + "_" + BeaconUtils.getMajor(tempList.get(k).getScanRecord().getBytes()), currentHour * 60 + currentMin)) {
                                            LlamadaANotificacionBeaconGuardianMovido();
                                        }
                                    }
                                }

                                //TODOS LOS TAGS NO FILTRAN POR HORARIO
                                for (final String ListaTag : ListaMisTags) {
                                    // Press detection runs for every result, owned or not: an
                                    // owned UUID_Normal key whose major matches a result
                                    // advertising UUID_ALARM means that tag was pressed. Schedules
                                    // are not applied here.
                                    if (ListaTag.equals(UUID_Normal + "_" + BeaconUtils.getMajor(tempList.get(k).getScanRecord().getBytes())) && BeaconUtils.getUUID(tempList.get(k).getScanRecord().getBytes()).equals(UUID_ALARM)) {
                                        // While Singleton reports selfie mode, presses do nothing
                                        // here.
                                        if (!(Singleton.getInstance().getEstaEnSelfie())) {

                                            // With a double-push entry for the pressed tag, the
                                            // number stored after it is dialled; otherwise, or
                                            // when no list is stored, the press notification is
                                            // shown.
                                            if (arrayListDoblePush != null) {
                                                if (arrayListDoblePush.contains(UUID_Normal + "_" + BeaconUtils.getMajor(tempList.get(k).getScanRecord().getBytes()))) {
                                                    for (int i = 0; i < arrayListDoblePush.size(); i++) {
                                                        if (arrayListDoblePush.get(i).equals(UUID_Normal + "_" + BeaconUtils.getMajor(tempList.get(k).getScanRecord().getBytes())) && BeaconUtils.getUUID(tempList.get(k).getScanRecord().getBytes()).equals(UUID_ALARM)) {
                                                            Log.e("DOBLEPUSH", String.valueOf(arrayListDoblePush.size()));
                                                            // The key must be followed by its number; a key
                                                            // stored in the last slot would make get(i + 1)
                                                            // throw.
                                                            llamarAContacto(arrayListDoblePush.get(i + 1));
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    Log.e("FF60", "FUNCIONA");
                                                    LlamadaANotificacionBeaconPulsado();
                                                }
                                            } else {
                                                Log.e("FF60", "FUNCIONA");
                                                LlamadaANotificacionBeaconPulsado();
                                            }

                                        }
                                    }
                                }

                                //SE ACTUALIZAN LAS LISTAS CUANDO TERMINA EL FOR.
                                TiempoEspera++;
                                // TiempoEspera equals tempList.size() only on the last result, so
                                // both screens refresh once per pass after all results are
                                // handled.
                                if (TiempoEspera == tempList.size()) {
                                    ClienteMenuPrincipal.updateListView();
                                    ClientePantallaTags.updateListViewTagsBuscados();
                                }
                            }

                            //ALERTAS INTELIGENTES
                            for (String misBeaconViejo : misBeaconParaInOutViejos) {
                                // A baseline tag that is absent now while the owned count has also
                                // dropped is treated as lost. For example, baseline [_5, _9] with
                                // count 2 and now [_5] with count 1 marks _9. The baseline only
                                // changes on pass 0, so a tag that stays absent is handled again
                                // on each remaining pass of that cycle.
                                if (!misBeaconParaInOut.contains(misBeaconViejo) && cantidadMisTags < cantidadMisTagsViejos) {
                                    // Only constructed, not kept, with the rebuilt full key and
                                    // this service as context.
                                    new GetLocalizacionActual(UUID_Normal + misBeaconViejo, ServicioLecturaBluetooth.this);

                                    //Si esta en alertas inteligentes
                                    if (spIsForeground.getBoolean("isForeground", false) == false) {
                                        // Runs only while the app is in the background and the
                                        // lost tag is enrolled for smart alerts.
                                        if (arrayListBeaconsAlertaInteligente != null) {
                                            if (arrayListBeaconsAlertaInteligente.contains(UUID_Normal + misBeaconViejo)) {
                                                Log.e("ACTIVARÍA", "LA ALARMA DEL BEACON " + misBeaconViejo);

                                                // Passed as key, title, description and creator id;
                                                // the request sends the title in its "Usuario"
                                                // field.
                                                String titulo = getResources().getString(R.string.mb_alarma);
                                                String descripcion = getResources().getString(R.string.ai_descripcion_alarma);
                                                String ID_Creador_Alarma = String.valueOf(Singleton.getInstance().getID_Usuario());

                                                asyncCrearAlertaInteligente crearAlerta = new asyncCrearAlertaInteligente();
                                                try {
                                                    // The scan loop runs on the main thread, so it does
                                                    // not wait for the request: AsyncTask's serial
                                                    // executor still sends the alerts one after another.
                                                    crearAlerta.execute(UUID_Normal + misBeaconViejo, titulo, descripcion, ID_Creador_Alarma);
                                                } catch (Exception e) {
                                                    Log.e("Error Alerta", String.valueOf(e));
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Reverse case, in the background only: each owned tag seen now that
                            // is still in ListaAlertas and enrolled for smart alerts gets a delete
                            // request. It repeats on every such pass while the tag stays in
                            // ListaAlertas.
                            if (spIsForeground.getBoolean("isForeground", false) == false) {
                                for (String misBeaconEncontrado : misBeaconParaInOut) {
                                    if (EstaenAlertas(UUID_Normal + misBeaconEncontrado)) {
                                        if (arrayListBeaconsAlertaInteligente != null) {
                                            if (arrayListBeaconsAlertaInteligente.contains(UUID_Normal + misBeaconEncontrado)) {
                                                Log.e("DESACTIVARÍA", "LA ALARMA DEL BEACON " + misBeaconEncontrado);

                                                String titulo = getResources().getString(R.string.mb_alarma);
                                                String ID_Creador_Alarma = String.valueOf(Singleton.getInstance().getID_Usuario());

                                                asyncEliminarAlertaInteligente eliminarAlerta = new asyncEliminarAlertaInteligente();
                                                try {
                                                    // Sent as key, title and creator id; as with
                                                    // creation, the title goes into the "Usuario" field.
                                                    eliminarAlerta.execute(UUID_Normal + misBeaconEncontrado, titulo, ID_Creador_Alarma);
                                                } catch (Exception e) {
                                                    Log.e("Error Alerta", String.valueOf(e));
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            if (sharedPreferences.getBoolean("salir_de_zona", false) == true) {
                                // Range notifications fire only on pass 2 and compare the count
                                // now with the pass-0 snapshot. For example, baseline 3 and now 2
                                // gives out of range, and baseline 1 and now 2 gives in range.
                                // Equal counts give nothing, even when one tag was swapped for
                                // another.
                                if (cantidadMisTags < cantidadMisTagsViejos && cantidadEscaneos == 2) {
                                    LlamadaANotificacionBeaconFueraRango();
                                } else if (cantidadMisTags > cantidadMisTagsViejos && cantidadEscaneos == 2) {
                                    LlamadaANotificacionBeaconDentroRango();
                                }
                            }

                            Log.e("CANTIDAD", "ESCANEOS: " + String.valueOf(cantidadEscaneos));
                            // Closes the three-pass cycle: 0 → 1 → 2 → 0.
                            if (cantidadEscaneos == 2) {
                                cantidadEscaneos = 0;
                            } else {
                                cantidadEscaneos++;
                            }

                        }
                    }

                }, lector.GetTiempoLectura());
                // Vuelve a generar el handler.
                handler.postDelayed(this, TiempoEntreEscaneos); /*4 segundos*/

            }
        }, 2000);

//ACTUALIZAR LISTAS
        // Reloads the server lists every 30 s. The first reload waits one full interval because
        // onCreate has already loaded them once.
        handlerListas.postDelayed(new Runnable() {
            // Each reload starts a fresh AsyncCargaListas; a reply that arrives late simply
            // overwrites the lists when it lands.
            @Override
            public void run() {

                CargaListas();

                // Vuelve a generar el handler.
                handlerListas.postDelayed(this, TiempoActualizacionListas); /*30 segundos*/
            }
        }, TiempoActualizacionListas);


        // Worker thread backing mServiceHandler; onDestroy quits its looper.
        HandlerThread handlerThread = new HandlerThread("ServicioBle");
        handlerThread.start();

        mServiceHandler = new Handler(handlerThread.getLooper());

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

// Android O requires a Notification Channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel CHANNEL_ID is high importance. The builders that pass CHANNEL_ID, including
            // the foreground notification in onUnbind, post on it, while the four
            // LlamadaANotificacion helpers create their own channels.
            CharSequence name = getString(R.string.app_name);
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager = getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Whether a guardian tag seen at time2 (minutes since midnight) is watched now: always when
     * it has no schedule of its own or its schedule is off, otherwise only inside its window.
     */
    public static boolean guardianDentroDeHorario(List<Horario> arrayListHorario, String idTag, int time2) {
        // The schedule is found by comparing each entry's getMajorBeacon with the full UUID_major
        // key; only the first match is used.
        int posicionGuardian = -1;

        if (arrayListHorario != null) {
            for (int i = 0; i < arrayListHorario.size(); i++) {
                if (idTag.equals(arrayListHorario.get(i).getMajorBeacon())) {
                    posicionGuardian = i;
                    break;
                }
            }
        }

        // With a null list posicionGuardian stays -1, so the || returns before arrayListHorario is
        // touched.
        if (posicionGuardian == -1 || !arrayListHorario.get(posicionGuardian).getHorarioActivo()) {
            return true;
        }
        // getHoraFin is added to the start as a length, so time4 is the end in minutes. For
        // example, start 480 (08:00) plus 600 gives 1080 (18:00).
        int time1 = arrayListHorario.get(posicionGuardian).getHoraInicio();
        int time3 = arrayListHorario.get(posicionGuardian).getHoraFin();
        int time4 = time1 + time3;
        Log.e("TIMES", "Time1 " + time1 + " TIME2 " + time2 + " TIME3 " + time3 + " TIME4 " + time4);
        // The window fits within one day, with the start excluded and the end included. With start
        // 480 and end 1080, time2 480 gives false while 481 and 1080 give true.
        if (time4 < 1440) {
            return time2 > time1 && time2 <= time4;
        }
        // The window crosses midnight. With start 1320 (22:00) and length 240, time4 is 1560 and
        // combinado is 120. 23:00 (1380) passes the first test. 01:00 (60) passes the second
        // because it is below 1320, 240 and 120. 03:00 (180) fails both.
        int combinado = time4 - 1440;
        return (time2 > time1 && time2 < 1440) || (time1 > time2 && time3 > time2 && time2 < combinado);
    }

    private boolean EstaenAlertas(String mac) {

        // Case-insensitive linear search; the argument is a UUID_major key.
        for (String MacAlerta : ListaAlertas) {
            if (MacAlerta.equalsIgnoreCase(mac)) {
                return true;
            }
        }
        return false;

    }

    private boolean EstaenMistags(String mac) {

        // Same case-insensitive search over the owned tags.
        for (String MacTag : ListaMisTags) {
            if (MacTag.equalsIgnoreCase(mac)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Reacts only to ACTION_STATE_CHANGED. Other states in between, such as turning on or turning
     * off, fall through both checks.
     */
    private final BroadcastReceiver bStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // -1 is only the default for a missing extra and matches neither state.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    // Posted on CHANNEL_ID under its own id, so repeated switch-offs replace one
                    // notification.
                    mNotificationManager.notify(12345689, NotificacionBluetoothOff());
                }

                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    // Same order as in onCreate: configure the scan length first, then start
                    // scanning.
                    lector.IniciaEscaneo(TiempoDeEscaneo);
                    lector.IniciarScanCallback();
                }

            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Tells the system to not try to recreate the service after it has been killed.
        if (intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION, false) == true) {
            // Only a start flagged as coming from the notification stops the service; other starts
            // leave it running.
            stopSelf();
        }
        // START_NOT_STICKY means the system does not restart the service with a null intent, which
        // getBooleanExtra above would otherwise receive.
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Marks the coming unbind as part of a configuration change so onUnbind keeps the service
        // out of the foreground.
        mChangingConfiguration = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Cuando llega el Cliente al frente, se detiene el primer plano y se bindea al servicio.
        stopForeground(true);
        // A fresh bind counts as a normal client again, so the next unbind may promote the
        // service.
        mChangingConfiguration = false;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        // Called when a client returns to the foreground and binds once again with this
        // service. The service should cease to be a foreground service when that happens.
        stopForeground(true);
        // Same reset as onBind for clients that return after onUnbind returned true.
        mChangingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("Servicio", "Servicio desbindeado del activity");
        // Called when the last client unbinds from this service.
        if (!mChangingConfiguration) {
            // With no client bound and no configuration change, the service is promoted with a
            // minimal notification on CHANNEL_ID so it keeps running without the app.
            Log.d("Servicio", "Starting foreground service");
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.icono)
                    .setContentTitle(getString(R.string.app_name))
                    .build());
        }
        // Returning true makes the system call onRebind, not onBind, when a client binds again,
        // and onRebind drops foreground status.
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate started: the worker thread, the scan and list loops on their
        // main-thread handlers, the Bluetooth receiver and the scan.
        mServiceHandler.removeCallbacksAndMessages(null);
        mServiceHandler.getLooper().quit();
        handler.removeCallbacksAndMessages(null);
        handlerListas.removeCallbacksAndMessages(null);
        try {
            getApplicationContext().unregisterReceiver(bStateReceiver);
        } catch (IllegalArgumentException e) {
            // removeLocationUpdates has already unregistered it.
        }
        // Stops the scanner last, after the loops that would restart it are cleared.
        lector.CierraConexiones();
        // Pairs with addObserver in onCreate, so the observer does not outlive the service.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(primerPlano);
    }

    /**
     * Called by the shutdown receiver: stops the scan loop, the list reloads and the scan, then the
     * service itself.
     */
    public void removeLocationUpdates() {
        handler.removeCallbacksAndMessages(null);
        handlerListas.removeCallbacksAndMessages(null);
        // Unregistering here makes the later unregister in onDestroy throw, which onDestroy
        // catches.
        getApplicationContext().unregisterReceiver(bStateReceiver);
        lector.CierraConexiones();
        // stopSelf leads to onDestroy, which clears the handlers again and calls CierraConexiones
        // a second time.
        stopSelf();
    }

    /**
     * Class used for the client Binder.  Since this service runs in the same process as its
     * clients, we don't need to deal with IPC.
     */
    public class LocalBinderBle extends Binder {
        public ServicioLecturaBluetooth getService() {
            return ServicioLecturaBluetooth.this;
        }
    }

    /**
     * On API 28 and later asks LocationManager directly. Earlier versions read
     * Settings.Secure.LOCATION_MODE, defaulting to off when unset, and count any other mode as
     * enabled.
     */
    public static Boolean isLocationEnabled(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager lm = (LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);
            return lm.isLocationEnabled();
        } else {
            int locationMode = android.provider.Settings.Secure.getInt(context.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE,
                    android.provider.Settings.Secure.LOCATION_MODE_OFF);
            return (locationMode != android.provider.Settings.Secure.LOCATION_MODE_OFF);
        }
    }

    /**
     * Throttled across all tags to one per TiempoEntreNotificacionAlarma. Alarms at 0 s and 30 s
     * give one notification and another at 61 s gives a second. GetLocalizacionActual is only
     * constructed when a notification fires.
     */
    private void NuevaAlertaAlarma(String tag) {
        Log.e("CREANDO ALERTA", tag);

        if (System.currentTimeMillis() >= TimeUltimaAlertaAlarma + TiempoEntreNotificacionAlarma) {
            new GetLocalizacionActual(tag, this);
            // Fixed id, so a new alarm replaces the previous one instead of stacking.
            mNotificationManager.notify(12345688, NotificacionAlarma());
            TimeUltimaAlertaAlarma = System.currentTimeMillis();
        }
    }

    private void NuevaAlertaBateria(String nameTag) {
        // One battery notification per hour for all tags together; it is posted under its own id.
        if (System.currentTimeMillis() >= TimeUltimaAlertaBateria + TiempoEntreNotificacionBateria) {
            mNotificationManager.notify(12345698, NotificacionBateria(nameTag));
            TimeUltimaAlertaBateria = System.currentTimeMillis();
        }
    }

    /**
     * High-priority alarm on CHANNEL_ID with the default notification sound. The vibration pattern
     * {0, 250, 100, 250} waits 0 ms, vibrates 250 ms, pauses 100 ms and vibrates 250 ms again.
     */
    private Notification NotificacionAlarma() {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icono)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getResources().getString(R.string.NotifAlertTitle))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.NotifAlertText)))
                .setTicker(getResources().getString(R.string.NotifAlertTitle))
                .setOngoing(false)
                .setPriority(Notification.PRIORITY_MAX)
                .setSound(soundUri)
                .setVibrate(new long[]{0, 250, 100, 250});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID); // Channel ID
        }
        return builder.build();
    }

    /**
     * The tag's device name is formatted into NotifBateriaText; a null name is formatted as the
     * text "null".
     */
    private Notification NotificacionBateria(String nameTag) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.NotifBateriaText, nameTag)))
                .setContentTitle(getResources().getString(R.string.NotifBateriaTitle))
                .setOngoing(false)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.icono)
                .setTicker(getResources().getString(R.string.NotifBateriaTitle))
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID); // Channel ID
        }
        return builder.build();
    }

    /**
     * Builds a high-priority notification grouped under "GrupoEncontrados" with the same sound and
     * vibration as the alarm.
     */
    private Notification NotificacionTagEncontrado(String nameTag) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.NotifTagEncontradoText, nameTag)))
                .setContentTitle(getResources().getString(R.string.NotifTagEncontradoTitle))
                .setOngoing(false)
                .setSmallIcon(R.drawable.icono)
                .setTicker(getResources().getString(R.string.NotifTagEncontradoTitle))
                .setWhen(System.currentTimeMillis())
                .setGroup("GrupoEncontrados")
                .setPriority(Notification.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setSound(soundUri)
                .setVibrate(new long[]{0, 250, 100, 250});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID); // Channel ID
        }
        return builder.build();
    }

    /**
     * Built first with "CHANNEL_ID_00", then on Android O and later moved to "channel_011", which
     * is created with the bundled sound. The notify call is also limited to O and later, so
     * nothing is shown below O.
     */
    private void LlamadaANotificacionBeaconPulsado() {

        // android.resource URI pointing at the raw sound by its resource id inside this package.
        Uri sonido = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.beacon_pulsado);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "CHANNEL_ID_00")
                .setSmallIcon(R.drawable.icono)
                .setContentTitle(getString(R.string.dispositivo_pulsado))
                .setContentText(getString(R.string.dispositivo_pulsado_texto))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.dispositivo_pulsado_texto)))
                .setSound(sonido)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = getString(R.string.channel_pulsar_2_veces);

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // Re-creating an existing channel is allowed, but a channel's sound and vibration are
            // fixed when it is first created, so later edits here do not reach devices that
            // already have it.
            NotificationChannel notificationChannel = new NotificationChannel("channel_011", name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(sonido, attributes);
            notificationChannel.setDescription("-");

            getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);

            mBuilder.setChannelId("channel_011"); // Channel ID
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Fixed id 101090, so repeated presses replace a single notification.
            notificationManager.notify(101090, mBuilder.build());
        }
    }

    /**
     * Out-of-range notification on "channel_012" with the bundled sound; the pattern {500, 1000}
     * waits 500 ms and then vibrates for 1000 ms. Like the other three LlamadaANotificacion
     * helpers, it only posts on Android O and later.
     */
    private void LlamadaANotificacionBeaconFueraRango() {

        Uri sonido = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.ble_olvidado);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "CHANNEL_ID_01")
                .setSmallIcon(R.drawable.icono)
                .setContentTitle(getString(R.string.fuera_alcance))
                .setContentText(getString(R.string.ble_olvidado))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.ble_olvidado)))
                .setSound(sonido)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        long[] pattern = {500, 1000};
        mBuilder.setVibrate(pattern);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_fuera_rango);
            String description = "-";

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            NotificationChannel notificationChannel = new NotificationChannel("channel_012", name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(sonido, attributes);
            long[] vibracion = {500, 1000};
            notificationChannel.setVibrationPattern(vibracion);
            notificationChannel.setDescription(description);

            getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);

            mBuilder.setChannelId("channel_012"); // Channel ID
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Its own id, so it does not replace the in-range, press or guardian notifications.
            notificationManager.notify(101091, mBuilder.build());
        }
    }

    /**
     * In-range counterpart on "channel_013", with the same vibration and its own sound, posted as
     * 101092 on Android O and later.
     */
    private void LlamadaANotificacionBeaconDentroRango() {

        Uri sonido = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.ble_cerca);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "CHANNEL_ID_02")
                .setSmallIcon(R.drawable.icono)
                .setContentTitle(getString(R.string.dentro_alcance))
                .setContentText(getString(R.string.ble_cerca2))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.ble_cerca2)))
                .setSound(sonido)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        long[] pattern = {500, 1000};
        mBuilder.setVibrate(pattern);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_dentr_rango);
            String description = "-";

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            NotificationChannel notificationChannel = new NotificationChannel("channel_013", name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(sonido, attributes);
            long[] vibracion = {500, 1000};
            notificationChannel.setVibrationPattern(vibracion);
            notificationChannel.setDescription(description);

            getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);

            mBuilder.setChannelId("channel_013"); // Channel ID
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.notify(101092, mBuilder.build());
        }
    }

    /**
     * Guardian-moved notification on "channel_014" with its own sound and the {500, 1000}
     * vibration, shown only on Android O and later.
     */
    private void LlamadaANotificacionBeaconGuardianMovido() {

        Uri sonido = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.ble_movido);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "CHANNEL_ID_03")
                .setSmallIcon(R.drawable.icono)
                .setContentTitle(getString(R.string.modo_guardian_notificacion))
                .setContentText(getString(R.string.ble_movido))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.ble_movido)))
                .setSound(sonido)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        long[] pattern = {500, 1000};
        mBuilder.setVibrate(pattern);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_guardian);
            String description = "-";

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            NotificationChannel notificationChannel = new NotificationChannel("channel_014", name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(sonido, attributes);
            long[] vibracion = {500, 1000};
            notificationChannel.setVibrationPattern(vibracion);
            notificationChannel.setDescription(description);

            getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);

            mBuilder.setChannelId("channel_014"); // Channel ID
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Its own id, so an in-range notification does not replace the guardian alarm.
            notificationManager.notify(101093, mBuilder.build());
        }

    }

    /**
     * Built on CHANNEL_ID like the alarm, with the same default sound and vibration, and posted by
     * bStateReceiver when the adapter turns off.
     */
    private Notification NotificacionBluetoothOff() {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icono)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getResources().getString(R.string.bluetooth_off_titulo))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.bluetooth_off_texto)))
                .setTicker(getResources().getString(R.string.bluetooth_off_titulo))
                .setOngoing(false)
                .setPriority(Notification.PRIORITY_MAX)
                .setSound(soundUri)
                .setVibrate(new long[]{0, 250, 100, 250});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID); // Channel ID
        }
        return builder.build();
    }

    /**
     * Calls the number directly with ACTION_CALL only when CALL_PHONE is granted; otherwise
     * nothing happens. NEW_TASK is required because the activity is started from a service
     * context.
     */
    private void llamarAContacto(String numero) {
        String telefono = "tel:" + numero;
        Intent intent = new Intent(Intent.ACTION_CALL).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(telefono));
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {

            try {
                startActivity(intent);
            } catch (SecurityException se) {
                se.printStackTrace();
            }
        }
    }

    /**
     * Posts form-encoded fields to Crear_Alerta_Tag.php under the Singleton base URL. The result
     * is the body on HTTP 200, "unsuccessful" for any other code, or "exception" on errors.
     * onPostExecute ignores it and clears the cache either way.
     */
    private class asyncCrearAlertaInteligente extends AsyncTask<String, String, String> {

        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... datos) {
            try {
                url = new URL(Singleton.getInstance().getURL() + "Crear_Alerta_Tag.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {

                // Configuración de la conexión
                conn = (HttpURLConnection) url.openConnection();
                // Allows 10 s to connect and 15 s for each read.
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(10000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // datos must hold four strings, in order: tag key, title, description and creator
                // id.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ID_Encontrado_Tag", datos[0])
                        .appendQueryParameter("Usuario", datos[1])
                        .appendQueryParameter("Descripcion", datos[2])
                        .appendQueryParameter("ID_Creador_Alarma", datos[3]);

                // Encoded as a form body, e.g.
                // "ID_Encontrado_Tag=...&Usuario=...&Descripcion=...&ID_Creador_Alarma=...".
                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // getOutputStream has already opened the connection, so this call adds nothing.
                conn.connect();

            } catch (IOException e1) {
                e1.printStackTrace();
                if (conn != null) conn.disconnect();
                return "exception";
            }

            try {

                // getResponseCode sends the request and waits for the status.
                int response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {

                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    // Pass data to onPostExecute method
                    return (result.toString());
                } else {
                    return ("unsuccessful");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            } finally {
                // Runs on every path of this try, including both returns.
                conn.disconnect();
            }
        }

        /**
         * Runs on the main thread for every result, success or not, and reaches the cache through
         * the context of MainActivity.mService.
         */
        @Override
        protected void onPostExecute(String result) {
            // SINCRONIZAR MEMORIA INTERNA (CACHE):
            DistribuidorPantallaClientes.deleteCache(MainActivity.mService.getApplicationContext());

        }

    }

    /**
     * Same request pattern as asyncCrearAlertaInteligente, posting three fields (key, title,
     * creator id) to Eliminar_Alerta_Tag.php.
     */
    private class asyncEliminarAlertaInteligente extends AsyncTask<String, String, String> {

        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... datos) {
            try {
                url = new URL(Singleton.getInstance().getURL() + "Eliminar_Alerta_Tag.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {

                // Configuración de la conexión
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(10000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ID_Encontrado_Tag", datos[0])
                        .appendQueryParameter("Usuario", datos[1])
                        .appendQueryParameter("ID_Creador_Alarma", datos[2]);

                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

            } catch (IOException e1) {
                e1.printStackTrace();
                if (conn != null) conn.disconnect();
                return "exception";
            }

            try {

                int response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {

                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    // Pass data to onPostExecute method
                    return (result.toString());
                } else {
                    return ("unsuccessful");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            } finally {
                conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // SINCRONIZAR MEMORIA INTERNA (CACHE):
            DistribuidorPantallaClientes.deleteCache(MainActivity.mService.getApplicationContext());

        }

    }

    /**
     * The id stays "" unless Singleton holds a user ID and the user type is "cliente", so other
     * user types ask the server with an empty IDCliente.
     */
    public void CargaListas() {
        String ID_Usuario = "";

        if (Singleton.getInstance().getID_Usuario() != null) {
            // getTipo_Usuario must be non-null whenever an ID is set, or equals throws here.
            if (Singleton.getInstance().getTipo_Usuario().equals("cliente")) {
                ID_Usuario = String.valueOf(Singleton.getInstance().getID_Usuario());
            }
        }
        // Each call starts a new task; the reply is applied to the static lists in onPostExecute.
        new AsyncCargaListas().execute(ID_Usuario);
    }

    /**
     * Fetches both lists from ActualizarListasServicioBeacon.php. Unlike the alert tasks, errors
     * return the exception's text, which then fails to parse and leaves the lists as they were.
     */
    private class AsyncCargaListas extends AsyncTask<String, String, String> {

        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... datos) {

            try {
                url = new URL(Singleton.getInstance().getURL() + "ActualizarListasServicioBeacon.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {

                // Configuración de la conexión
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(10000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("IDCliente", datos[0]);

                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

            } catch (IOException e1) {
                e1.printStackTrace();
                if (conn != null) conn.disconnect();
                return e1.toString();
            }

            try {
                int response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {

                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    // Reads the reply explicitly as UTF-8.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                    StringBuilder result = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    // Pass data to onPostExecute method
                    return (result.toString());
                } else {

                    return ("unsuccessful");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                conn.disconnect();
            }
        }

        /**
         * Expects a JSON array: element 0 is the alert list and element 1 the owned-tag list, each
         * an array of objects with "ID", plus "modelo_beacon" for owned tags. A non-JSON result
         * such as "unsuccessful" throws at the first parse before anything is cleared, so the
         * previous lists stay.
         */
        @Override
        protected void onPostExecute(String result) {
            JSONArray jsonArr = null;
            Log.e("Actualiz listados: ", result);
            try {
                jsonArr = new JSONArray(result);
                // Cleared only after the reply parsed. If element 0 then fails, ListaAlertas is
                // left empty, not stale.
                ListaAlertas.clear();

                // An empty array element prints as "[]", so an empty list skips the inner parse
                // and stays cleared.
                if (!jsonArr.get(0).toString().equals("[]")) {    //Si contiene algo
                    try {
                        JSONArray ja = null;
                        // A bad entry stops the loop, leaving only the entries before it in
                        // ListaAlertas.
                        ja = new JSONArray(jsonArr.get(0).toString());
                        JSONObject tag;
                        for (int i = 0; i < ja.length(); i++) {
                            tag = ja.getJSONObject(i);
                            ListaAlertas.add(tag.getString("ID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ListaMisTags.clear();
                // Both lists are cleared together and filled in the same iteration, so index i in
                // each refers to the same tag, which the battery check relies on.
                ListaMisTagsModBeacon.clear();

                if (!jsonArr.get(1).toString().equals("[]")) {    //Si contiene algo
                    try {
                        JSONArray ja = null;
                        ja = new JSONArray(jsonArr.get(1).toString());
                        JSONObject tag;
                        for (int i = 0; i < ja.length(); i++) {
                            tag = ja.getJSONObject(i);
                            ListaMisTags.add(tag.getString("ID"));
                            ListaMisTagsModBeacon.add(tag.getString("modelo_beacon"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e1) {
                // A reply with fewer than two elements ends here after the first list was
                // replaced, leaving the owned lists untouched.
                e1.printStackTrace();
            }

        }
    }

}
