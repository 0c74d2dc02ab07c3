/*
 * Tracks one beacon, identified by the "mac_pasada" extra as a UUID_major key: it shows
 * signal-strength tiers, triggers the beacon's buzzer and places its last server-reported position
 * on a map. onCreate wires the views, the BLE scanner and the map, then starts a repeating task
 * that looks for the beacon in the Singleton's scanned list and asks LecturaBeacon to sound its
 * buzzer. After a blocking 5000 ms dialog it starts a filtered low-latency scan. Each matching
 * scan result stamps data_callback and updates the distance indicator, while handler_out_of_range
 * greys the indicator once results stop arriving. The map side asks for location permission,
 * centres on the phone's first fix and runs an AsyncTask that POSTs the tag ID to the server and
 * marks the first returned location.
 */
package com.torvabex.app.protectedtools;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.torvabex.app.protectedtools.Clases.LecturaBeacon;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Localizacion;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pantalla de búsqueda de un beacon: muestra la intensidad de la señal, activa el buzzer
 * del beacon y muestra en el mapa su última localización conocida.
 **/

public class ClientePantallaBusca extends AppCompatActivity implements InterfazLecturaBeacon, OnMapReadyCallback, OnMapsSdkInitializedCallback{

    /*---------------------- Definimos variables globales ------------------------------------*/
    private ImageView imgBuscar,imgLuzBusca,imgSonidoBusca,imgVibracionBusca;
    private TextView tvNombreBle,tvModeloBLE,tvDistanciaBLE;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner btScanner;
    private BluetoothManager bluetoothManager;
    private BluetoothGatt bluetoothGatt;
    private Intent intent_received;
    private ImageView intensidad_wifi;
    private ScanCallback callback_scan;
    private BluetoothGattCallback callback_connect;
    private Bundle extra_received;
    private MediaPlayer mp_100ms;
    /**
     * Set to true from the background runnable in startScan once startScan has been issued, and to
     * false if building or posting the scan fails; onWindowFocusChanged only restarts the scan
     * while it is true.
     */
    private boolean CONNECTION_HANDLE      =false;
    /**
     * Read and cleared only by the handler_timeout runnable, which disconnects bluetoothGatt while
     * this flag is set.
     */
    private boolean BLINK_IN_PROGRESS      =false;
    /**
     * When true, the next onWindowFocusChanged call only resets it and leaves the scan running.
     */
    private boolean IS_TOOLBAR_EVENT       =false;
    /**
     * Mirrors the "smartphonesonido" preference (default true); every distance tier checks it
     * before starting the beep player.
     */
    private boolean smartPhoneSonido       =false;
    /**
     * Becomes true when repeatativeTaskRunnable finds the beacon and sends the buzzer command, so
     * that command is sent once per screen; the click handler on imgBuscar does not touch it.
     */
    private boolean haIntentadoConexion    =false;
    /**
     * data_callback is the time of the latest matching advertisement and data_handler the time of
     * the latest out-of-range check; their difference decides whether the beacon is shown as
     * without connection.
     */
    private Date data_callback,data_handler;
    private Runnable runnable_scan,runnable_timeout;
    /**
     * Last scan result matched to the beacon, kept so onDestroy can send the buzzer stop command
     * to the same device.
     */
    private ScanResult scanResultDispositivoEncontrado;
    private LecturaBeacon lector;

    /**
     * Both handlers are built during construction with the no-argument constructor, so they post
     * to the looper of the thread that creates the activity, normally the main thread.
     */
    private Handler handler_scan = new Handler();
    private Handler handler_timeout = new Handler();
    // CAMBIAR ESTO EN CASO DE QUE SE QUIERA HACER QUE SE BUSQUE MÁS O MENOS
    private final int delay_scan = 3000;
    /**
     * Delay used by handler_timeout before it checks BLINK_IN_PROGRESS.
     */
    private final int delay_timeout=5000;
    /**
     * Used only for the first run of repeatativeTaskRunnable; later runs are rescheduled with a
     * literal 5000 ms.
     */
    private int intervaloIntentoConexion=1000;
    // Los del mapa
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    GoogleMap mMap;
    LocationRequest mLocationRequest;
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Holds the marker for the beacon's last server location, set in onPostExecute of
     * ultimaLocazlizacionBeacon.
     */
    Marker mCurrLocationMarker;
    /**
     * Updated by mLocationCallback with the newest phone fix.
     */
    Location mLastLocation;
    LinearLayout layoutBottomSheet;
    BottomSheetBehavior<View> sheetBehavior;

    /*---------------------- Definimos variables globales ------------------------------------*/

    /* Umbrales del RSSI para considerar si la distancia al beacon es lejana, media, cercana
     * o muy cercana.
     * */


    private final int RSSI_VALUE_MINIMUM = -47;
    private final int RSSI_VALUE_MEDIUM = -60;
    private final int RSSI_VALUE_MAXIMUM = -90;


    /**
     * Método principal de la clase, volvemos a hacer el escaneo y comparamos cada resultado
     * con el UUID y major del beacon pasado.
     * **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_pantalla_busca);
        tvNombreBle = findViewById(R.id.tvNombreBLEPulsado);
        tvModeloBLE = findViewById(R.id.tvModeloBLEPulsado);
        tvDistanciaBLE = findViewById(R.id.tvDistanciaBLE);
        intensidad_wifi = findViewById(R.id.imgWifiIntesidad);
        imgBuscar = findViewById(R.id.imgBuscar);
        imgLuzBusca = findViewById(R.id.imgLuzBusca);
        imgSonidoBusca = findViewById(R.id.imgSonidoBusca);
        imgVibracionBusca = findViewById(R.id.imgVibracionBusca);
        // Single player shared by every distance tier, the focus handler and the out-of-range
        // check; onDestroy stops and releases it.
        mp_100ms = MediaPlayer.create(this, R.raw.modern_beep);
        layoutBottomSheet = findViewById(R.id.llHeaderMaps);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Requests the latest renderer; the outcome arrives in onMapsSdkInitialized, which only
        // logs it.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Map setup continues asynchronously in onMapReady; the location request and the server
        // lookup are not started before then.
        mapFragment.getMapAsync(this);

        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // Must run before any startScan call, because startScan passes callback_scan to the
        // scanner and it would otherwise be null.
        set_callback_scan();
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // startScan and stopScan use this scanner.
        btScanner = bluetoothAdapter.getBluetoothLeScanner();

        intent_received=getIntent();
        // The extras must carry "nombre_pasado", "modelobeacon_pasado" and "mac_pasada"; the last
        // is compared with "uuid_major" strings built from scan records throughout the activity.
        extra_received = intent_received.getExtras();
        tvNombreBle.setText((String) extra_received.get("nombre_pasado"));
        tvModeloBLE.setText((String) extra_received.get("modelobeacon_pasado"));





        // The reader built here is the one repeatativeTaskRunnable uses; startHandler schedules
        // the first search 1000 ms from now, before the scan in this activity starts.
        lector=new LecturaBeacon(this);
        startHandler();

        // Non-cancelable dialog that covers the 5000 ms wait; when the delay ends it is dismissed
        // and startScan begins the filtered scan.
        final ProgressDialog pdPreparandoConexion = new ProgressDialog(this);
        pdPreparandoConexion.setMessage(getResources().getString(R.string.preparando_conexion));
        pdPreparandoConexion.setCancelable(false);
        pdPreparandoConexion.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pdPreparandoConexion.dismiss();
                startScan();
            }
        }, 5000);
        /***
         * Según las preferencias de sonido, luz y vibración, las opciones desactivadas se
         * muestran más opacas. Si el modelo no es Pro solo se muestra la bombilla.
         * ***/

        SharedPreferences preferenciasPantallaBusca = PreferenceManager.getDefaultSharedPreferences(this);
        boolean sonidoPantallaBusca = preferenciasPantallaBusca.getBoolean("sonido",true);
        boolean luzPantallaBusca = preferenciasPantallaBusca.getBoolean("luz",true);
        boolean vibracionPantallaBusca = preferenciasPantallaBusca.getBoolean("vibracion",true);
        smartPhoneSonido = preferenciasPantallaBusca.getBoolean("smartphonesonido",true);

        // setAlpha(0.4f) only dims a disabled option; the icon stays visible and clickable.
        if(Singleton.getInstance().getModeloBeacon().equals("Pro")){
            if(sonidoPantallaBusca==false){
                imgSonidoBusca.setAlpha((float) 0.4);
            }

            if(luzPantallaBusca==false){
                imgLuzBusca.setAlpha((float) 0.4);
            }

            if(vibracionPantallaBusca==false){
                imgVibracionBusca.setAlpha((float) 0.4);
            }
        }else{
            imgSonidoBusca.setVisibility(View.GONE);
            imgVibracionBusca.setVisibility(View.GONE);

            if(luzPantallaBusca==false){
                imgLuzBusca.setAlpha((float) 0.4);
            }
        }

        // Manual buzzer trigger: it replaces lector and scans the Singleton's list for entries
        // whose uuid_major equals the passed key.
        imgBuscar.setOnClickListener((view)->{
            imgBuscar.setEnabled(false);
            final Animation myAnim = AnimationUtils.loadAnimation(ClientePantallaBusca.this, R.anim.btn_menu_distribuidor);
            myAnim.reset();
            imgBuscar.clearAnimation();
            imgBuscar.startAnimation(myAnim);
            lector = new LecturaBeacon(ClientePantallaBusca.this);
            ArrayList<ScanResult> a_dispositivos_encontrados = Singleton.getInstance().getBeaconEscaneados();
            // The loop has no break, so every matching entry gets a buzzer command;
            // scanResultDispositivoEncontrado ends as the match with the lowest index.
            for (int i = a_dispositivos_encontrados.size()-1; i >= 0; i--) {
                String uuid = BeaconUtils.getUUID(a_dispositivos_encontrados.get(i).getScanRecord().getBytes());
                String major = BeaconUtils.getMajor(a_dispositivos_encontrados.get(i).getScanRecord().getBytes());
                String uuid_major = uuid+"_"+major;
                if(uuid_major.equals(extra_received.get("mac_pasada"))){
                    scanResultDispositivoEncontrado = a_dispositivos_encontrados.get(i);
                    lector.buzzer(a_dispositivos_encontrados.get(i));
                    lector.setInterfaz(ClientePantallaBusca.this);
                }
            }
            // Re-enabled as soon as the loop returns, so the button is disabled only while these
            // commands are being sent.
            imgBuscar.setEnabled(true);  // Habilitar el botón después de que se complete la lógica
        });
        // Tapping the header toggles the sheet: any state other than expanded expands it, and
        // expanded collapses it.
        layoutBottomSheet.setOnClickListener((view)->{
            if(sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }else{
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        //stop location updates when Activity is no longer active
        if (mFusedLocationClient != null) {
            // Stops updates that onMapReady or onRequestPermissionsResult may have started;
            // mLocationCallback also removes itself after its first non-empty result.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    /**
     * Order of steps: first the scan with its out-of-range check and the periodic task, then the
     * player, and finally the stop command to the buzzer of the last beacon found and closing the
     * connections. The catch lets super.onDestroy always run even if some step fails, for example
     * when no beacon was found.
     */
    @Override
    protected void onDestroy() {
        try {
            stopScan();
            stopHandler();
            mp_100ms.stop();
            mp_100ms.release();
            lector = new LecturaBeacon(ClientePantallaBusca.this);
            lector.detieneBuzzer(scanResultDispositivoEncontrado);
            lector.CierraConexiones();
        }catch(Exception errorDestruirActividad){
            Log.e("Detener Buzzer", String.valueOf(errorDestruirActividad));
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Reads "tipo_mapa_key" (default "0"): "0" selects normal, "1" terrain, and any other
        // value satellite.
        mMap = googleMap;
        SharedPreferences preferenciasMapa = PreferenceManager.getDefaultSharedPreferences(this);
        String mapStyle = preferenciasMapa.getString("tipo_mapa_key","0");
        if(mapStyle.equals("0")){
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }else if(mapStyle.equals("1")){
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }else {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        // Asks for balanced-power fixes; the callback takes the first delivered batch and then
        // unregisters, so these intervals only matter until that first result.
        mLocationRequest = LocationRequest.create()
                .setInterval(1000) // 1 segundo
                .setFastestInterval(3000) // 3 segundos
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setMaxWaitTime(100);

        // The permission-granted branch here and in onRequestPermissionsResult repeat the same
        // setup, so changes to one need to be mirrored in the other.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            //Location Permission already granted
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            mMap.setMyLocationEnabled(true);
            UiSettings uiSettings = this.mMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(true);
            uiSettings.setAllGesturesEnabled(true);
            // The server lookup for the beacon's last location is only started when fine location
            // permission is held, here or after it is granted.
            new ultimaLocazlizacionBeacon().execute(Singleton.getInstance().getID_Tag_Pulsado());
        } else {
            checkLocationPermission();
        }
    }

    /**
     * Centres the camera at zoom 15 on the newest fix and then removes itself, so the camera is
     * moved once per location request.
     */
    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            List<Location> locationList = locationResult.getLocations();
            if (locationList.size() > 0) {
                //The last location in the list is the newest
                Location location = locationList.get(locationList.size() - 1);
                Log.i("MapsActivity", "Location: " + location.getLatitude() + " " + location.getLongitude());
                mLastLocation = location;
                // The phone's fix only centres the camera; the beacon's last-location marker stays
                // where the server put it.

                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            }
        }
    };

    /**
     * Asks for ACCESS_FINE_LOCATION, showing an explanation dialog first when the platform reports
     * that a rationale should be shown; the request is sent from the dialog's OK button.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Asking user if explanation is needed
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                //Prompt the user once explanation has been shown
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.permission_rationale))
                        .setMessage(getResources().getString(R.string.permission_denied_explanation))
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(ClientePantallaBusca.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only MY_PERMISSIONS_REQUEST_LOCATION is handled; on grant it starts location updates,
        // the my-location layer and the server lookup, while an empty or denied result only shows
        // a toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, yay! Do the
                    // location-related task you need to do.
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                        mMap.setMyLocationEnabled(true);
                        UiSettings uiSettings = this.mMap.getUiSettings();
                        uiSettings.setMyLocationButtonEnabled(true);
                        uiSettings.setAllGesturesEnabled(true);
                        new ultimaLocazlizacionBeacon().execute(Singleton.getInstance().getID_Tag_Pulsado());
                    }
                } else {
                    // If request is cancelled, the result arrays are empty.
                    //Permission denied, Disable the
                    // functionality that depends on this permission.
                    Toast.makeText(this, getResources().getString(R.string.permission_denied_explanation), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Callbacks from InterfazLecturaBeacon that this screen leaves empty, so name changes, PTL
     * completion and battery level reported by the reader are ignored here.
     */
    @Override
    public void NombreCambiado(boolean cambiado) {}

    @Override
    public void PTLFinalizado(boolean finalizado) {}

    @Override
    public void NivelBateriaMac(String bateria) {}

    /**
     * Schedules the first run of repeatativeTaskRunnable after intervaloIntentoConexion (1000 ms).
     */
    void startHandler() {
        taskHandler.postDelayed(repeatativeTaskRunnable, intervaloIntentoConexion);
    }

    /**
     * Removes any pending run; called from onDestroy and by the runnable itself once the buzzer
     * has been sent.
     */
    void stopHandler() {
        taskHandler.removeCallbacks(repeatativeTaskRunnable);
    }

    private final Handler taskHandler = new Handler();

    /**
     * Trace: the first run at 1000 ms finds no match and reposts for 6000 ms; if that run finds
     * the beacon it sets the flag, sends the buzzer, still reposts, and the run at 11000 ms takes
     * the else branch and stops.
     */
    private final Runnable repeatativeTaskRunnable = new Runnable() {
        @Override
        public void run() {
            // Busca el beacon pasado entre los escaneados y activa su buzzer una sola vez
            if (!haIntentadoConexion) {
                String uuid;
                String major;

                // Searches the shared list kept in the Singleton, not results from this activity's
                // scan, so a beacon is only found once it appears in that list.
                ArrayList<ScanResult> a_dispositivos_encontrados = Singleton.getInstance().getBeaconEscaneados();
                // Walks from the highest index down and breaks on the first match.
                for(int i=a_dispositivos_encontrados.size()-1; i>=0;i--) {
                    uuid =BeaconUtils.getUUID(a_dispositivos_encontrados.get(i).getScanRecord().getBytes());
                    major = BeaconUtils.getMajor(a_dispositivos_encontrados.get(i).getScanRecord().getBytes());
                    String uuid_major = uuid+"_"+major;
                    if(uuid_major.equals(extra_received.get("mac_pasada"))){
                        Log.e("COMPARAR", String.valueOf(extra_received.get("mac_pasada")));
                        haIntentadoConexion= true;
                        scanResultDispositivoEncontrado = a_dispositivos_encontrados.get(i);
                        lector.buzzer(a_dispositivos_encontrados.get(i));
                        lector.setInterfaz(ClientePantallaBusca.this);
                        break;
                    }
                }
                // Reposted every 5000 ms while the flag is false, so a beacon that shows up in the
                // list later is still picked up.
                taskHandler.postDelayed(this, 5000);
            } else{
                stopHandler();
            }

        }
    };

    protected void startScan() {
        try {
            // Low-latency mode with report delay 0 delivers each advertisement to onScanResult as
            // it is seen rather than in batches.
            ScanSettings scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .build();
            ScanFilter.Builder builder = new ScanFilter.Builder();
            // Establecer el fabricante a Apple
            builder.setManufacturerData(76, new byte[]{});
            // Construir el ScanFilter y añadirlo a la lista de filtros
            ScanFilter scanFilter = builder.build();
            List<ScanFilter> filters = new ArrayList<>();
            filters.add(scanFilter);
            // startScan runs on a background executor, so CONNECTION_HANDLE may become true a
            // little after this method returns.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    btScanner.startScan(filters, scanSettings,callback_scan);
                    Log.e("BUSQUEDA","EMPEZADA");
                    CONNECTION_HANDLE=true;
                }
            });
            // Starts the out-of-range check on every scan start; stopScan removes it, so the
            // stop-then-start sequence in onWindowFocusChanged leaves a single check scheduled.
            handler_out_of_range();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BUSQUEDA","NO INICIADA");
            CONNECTION_HANDLE=false;
        }
    }

    /**
     * Any exception, including calling it before startScan, is swallowed, which lets onDestroy and
     * onWindowFocusChanged call it unconditionally.
     */
    protected void stopScan(){
        try {
            btScanner.stopScan(callback_scan);
            handler_scan.removeCallbacks(runnable_scan);
        }catch (Exception e){}
    }

    protected  void set_callback_scan(){
        // Every advertisement that passes the system filter arrives here; only one whose
        // uuid_major equals the passed key updates the timestamp and the indicator.
        callback_scan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                super.onScanResult(callbackType, result);
                String mac = (String) extra_received.get("mac_pasada");
                String uuid = BeaconUtils.getUUID(result.getScanRecord().getBytes());
                String major = BeaconUtils.getMajor(result.getScanRecord().getBytes());
                String uuidMajor = uuid +"_"+major;
                if(uuidMajor.equals(mac)) {
                    final int rssi = result.getRssi();
                    // This timestamp feeds handler_out_of_range: if no matching result arrives for
                    // over 3000 ms the indicator turns grey.
                    data_callback = new Date();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    // Example: an RSSI of -75 is not below -90 but is at or below -60, so it is
                    // shown as medium distance; -50 falls to the near tier and -40 to the
                    // very-close tier.
                    if(rssi<RSSI_VALUE_MAXIMUM) { // lejos
                        if( mp_100ms.isPlaying()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On the three farther tiers looping is switched off, so a
                                    // loop started on the very-close tier ends after its current
                                    // play and each result plays the beep once.
                                    mp_100ms.setLooping(false);
                                }
                            });
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (smartPhoneSonido) {
                                    mp_100ms.start();
                                }
                                intensidad_wifi.setImageDrawable(AppCompatResources.getDrawable(ClientePantallaBusca.this, R.drawable.wifi_rojo));
                                tvDistanciaBLE.setText(getResources().getString(R.string.ble_lejos));

                            }
                        });
                    }else if( rssi <= RSSI_VALUE_MEDIUM ){  //medio
                        if (mp_100ms.isPlaying()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mp_100ms.setLooping(false);
                                }
                            });
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (smartPhoneSonido) {
                                    mp_100ms.start();
                                }
                                intensidad_wifi.setImageDrawable(AppCompatResources.getDrawable(ClientePantallaBusca.this, R.drawable.wifi_naranja));
                                tvDistanciaBLE.setText(getResources().getString(R.string.ble_media_distancia));
                            }
                        });

                    }else if( rssi <= RSSI_VALUE_MINIMUM ){  //cerca
                        if (mp_100ms.isPlaying()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mp_100ms.setLooping(false);
                                }
                            });
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (smartPhoneSonido) {
                                    mp_100ms.start();
                                }

                                intensidad_wifi.setImageDrawable(AppCompatResources.getDrawable(ClientePantallaBusca.this, R.drawable.wifi_amarillo));
                                tvDistanciaBLE.setText(getResources().getString(R.string.ble_cerca));

                            }
                        });
                    }else { // demasiado cerca
                        // Very-close tier: turns on looping if nothing is playing, starts the beep
                        // when the sound preference allows, and vibrates for 100 ms on every
                        // matching result.
                        try {
                            if (!mp_100ms.isPlaying()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mp_100ms.setLooping(true);
                                    }
                                });
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (smartPhoneSonido) {
                                        mp_100ms.start();
                                    }
                                    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                    // VibrationEffect exists from API 26; older versions use the
                                    // millisecond overload.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                                    } else {
                                        //deprecated in API 26
                                        v.vibrate(100);
                                    }

                                    intensidad_wifi.setImageDrawable(AppCompatResources.getDrawable(ClientePantallaBusca.this, R.drawable.wifi_verde));
                                    tvDistanciaBLE.setText(getResources().getString(R.string.ble_muy_cerca));

                                }
                            });
                        }catch(Exception e){
                            e.printStackTrace();
                            Log.e("FALLO ISPLAYING", "Falla porque se cierra la pantalla de busca antes de que mp_10.isPlaying tenga un valor");}
                    }
                }
            }
        };
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.e("onWindowFocusChanged","Llamado");
        // IS_TOOLBAR_EVENT lets one focus change pass without stopping the scan. Otherwise, any
        // focus change while the scan is active stops the scan and drops looping, and regaining
        // focus starts the scan again.
        if (IS_TOOLBAR_EVENT){ // Evita reiniciar el buzzer con la toolbar
            IS_TOOLBAR_EVENT=false;
        }else{
            if(CONNECTION_HANDLE){
                if(mp_100ms.isPlaying()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mp_100ms.setLooping(false);
                        }
                    });
                }
                stopScan();
                if (hasFocus) {
                    startScan();
                }
            }
        }
    }

    /**
     * Started with each scan and removed by stopScan. Repeats every delay_scan (3000 ms). It does
     * nothing until the first matching advertisement sets data_callback, and then marks the
     * beacon as out of range when that advertisement is more than 3000 ms old.
     */
    protected void handler_out_of_range(){
        handler_scan.postDelayed(runnable_scan=new Runnable() {
            public void run() {
                data_handler = new Date();
                if(data_callback!=null) {
                    // Example: a result stamped at 10000 ms and a check at 13500 ms gives 3500 >
                    // 3000, so the indicator switches to grey and "ble_sin_conexion"; a check at
                    // 12500 ms leaves it alone.
                    if (data_handler.getTime() - data_callback.getTime() > 3000) {
                        if(mp_100ms.isPlaying()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mp_100ms.setLooping(false);
                                }
                            });
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                intensidad_wifi.setImageDrawable(AppCompatResources.getDrawable(ClientePantallaBusca.this, R.drawable.wifi_gris));
                                tvDistanciaBLE.setText(getResources().getString(R.string.ble_sin_conexion));
                            }
                        });
                    }
                }
                // Reposts the same runnable every delay_scan, keeping it in runnable_scan so
                // stopScan can remove it.
                handler_scan.postDelayed(runnable_scan,delay_scan);
            }
        },delay_scan);
    }

    /**
     * After delay_timeout (5000 ms), if a blink is still flagged as in progress, disconnects the
     * GATT link, clears the flag and logs that the beacon was not found.
     */
    protected void handler_timeout(){
        handler_timeout.postDelayed(runnable_timeout=new Runnable() {
            public void run() {
                if(BLINK_IN_PROGRESS){
                    bluetoothGatt.disconnect();
                    BLINK_IN_PROGRESS=false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("BEACON","NO ENCONTRADO");
                        }
                    });
                }
            }
        },delay_timeout);
    }

    // Funciones del Mapa.

    @Override
    public void onMapsSdkInitialized(@NonNull MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }





    /**
     * AsyncTask autorizado a realziar cosas en segundo plano que requieran de un tiempo de ejeucuón
     * en este caso se esta obteniendo del servidor la última localización (latitud y longitud del beacon).
     */
    public class ultimaLocazlizacionBeacon extends AsyncTask<String, String, String> {

        /**
         * Shared by the three try blocks below so the last block can read the response and
         * disconnect in its finally clause.
         */
        HttpURLConnection conn;
        URL url = null;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        /**
         * Returns the raw response body on HTTP 200, "unsuccessful" for any other status and
         * "exception" on a URL or I/O failure; onPostExecute receives that string.
         */
        @Override
        protected String doInBackground(String... params) {
            /**
             * Obtenemos la URL final del php para la lectura de la última localización.
             */
            try {
                // The endpoint is the Singleton's base URL with the script name appended, so the
                // base URL needs its trailing separator.
                url = new URL(Singleton.getInstance().getURL() + "UltimaLocalizacion.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                /**
                 * Aquí ya llamamos a la URL que hemos obtenido arriba, especificando el tiempo de espera,
                 * tiempo de conexión, a la espera de una información a traves del método Post.
                 */
                conn = (HttpURLConnection) url.openConnection();
                // Read timeout is 15 s and connect timeout 10 s; exceeding either throws an
                // IOException, which is returned as "exception".
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                /**
                 * Agregamos los parámetros que necesitamos para poder realizar una consulta en el
                 * servidor, en este caso mandaremos el ID Tag del Beacon en el cuerpo de la petición.
                 */

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ID_Tag", params[0]);

                String query = builder.build().getEncodedQuery();

                /**
                 * Escribimos los parámetros en el flujo de salida hacia el servidor y cerramos
                 * los flujos abiertos.
                 */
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
                // conn is still null if openConnection itself threw, hence the check before
                // disconnecting.
                if (conn != null) conn.disconnect();
                return "exception";
            }

            try {
                /**
                 * Ahora comprobamos si hemos establecido una conexión satisfactoria con el servidor.
                 */
                int response_code = conn.getResponseCode();

                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {

                    //Leemos los datos que nos devuelve el servidor.
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;

                    // Lines are joined without separators, which keeps a JSON array intact but
                    // removes line breaks from the body.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    return (result.toString());

                } else {

                    return ("unsuccessful");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            } finally {
                // Runs after either return in this block, so the connection is closed once the
                // body has been read.
                conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // Parses the result as a JSON array of objects with "Fecha", "Latitud" and "Longitud";
            // the sentinel strings are not valid JSON, so they end in the catch block.
            List<TAG_Localizacion> localizaciones_beacon = new ArrayList<>();
            JSONArray jArray;

            try {
                jArray = new JSONArray(result); //Obtenemos un array con los datos que nos da la URL
                for (int i = 0; i < jArray.length(); i++) { // Leemos el array uno por uno
                    JSONObject obj = jArray.getJSONObject(i);
                    localizaciones_beacon.add(new TAG_Localizacion(obj.getString("Fecha"), obj.getString("Latitud"), obj.getString("Longitud")));
                }
                // Only element 0 is placed on the map; an empty array makes get(0) throw, which
                // shows up as a toast.
                double latitud = Double.parseDouble(localizaciones_beacon.get(0).getLatitud()); //Obtenemos latitud de la tabla.
                double longitud = Double.parseDouble(localizaciones_beacon.get(0).getLongitud()); //Obtenemos la longitud de la tabla.

                /**
                 * Marcamos con un marker la última localización del beacon y lo guardamos.
                 */

                LatLng latLng = new LatLng(latitud, longitud);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                // The marker title joins the localized label with the entry's "Fecha" value as
                // received.
                markerOptions.title(getResources().getString(R.string.ultima_localizacion) + " " + localizaciones_beacon.get(0).getFecha());
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.inthesk3disosmall));
                mCurrLocationMarker = mMap.addMarker(markerOptions);

            } catch (Exception e) {
                // Any parsing, number-format or map error is shown to the user as the exception
                // text, and no marker is added.
                Toast.makeText(ClientePantallaBusca.this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
