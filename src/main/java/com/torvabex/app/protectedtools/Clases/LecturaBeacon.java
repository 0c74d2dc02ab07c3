/*
 * Scans for BLE advertisements carrying manufacturer id 0x004c, keeps one result per device and
 * derives battery levels from the raw scan record. It also runs short GATT write sequences on a
 * chosen device: writing a new name, pick-to-light, buzzer start and stop, guardian on and off,
 * and temperature on and off. Each public operation resets the retry counter and pairing gate,
 * builds a fresh BluetoothGattCallback and connects. That callback discovers services, stores the
 * characteristics in shared fields and then issues one write per onCharacteristicWrite until a
 * last step disconnects and closes. Results leave through InterfazLecturaBeacon, the
 * ClientePantalla statics or GetListaResultados, so setInterfaz must run before any flow that
 * reports.
 */
package com.torvabex.app.protectedtools.Clases;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.torvabex.app.protectedtools.ClientePantallaGuardian;
import com.torvabex.app.protectedtools.ClientePantallaTemperatura;
import com.torvabex.app.protectedtools.InterfazLecturaBeacon;
import com.torvabex.app.protectedtools.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every operation overwrites shared fields: the characteristic handles, intentosConexion, peering
 * and the active callbacks. So one instance should run one scan or one GATT operation at a time,
 * and the next should start only after the previous one has closed.
 */
public class LecturaBeacon {
    /**
     * Scan length in milliseconds. Only the registration scan and the MAC battery scan use it, as
     * the delay before a Handler stops them. IniciaEscaneo(int) stores it, but the plain scan it
     * starts does not stop itself.
     */
    private int tiempo_escaneo=5000;
    private BluetoothLeScanner btScanner;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    /**
     * Prefix that esCabeceraIBeacon compares against the start of every raw scan record; the loop
     * there never checks more than its first four entries.
     */
    private Byte[] iBeacon_adv_format ={};
    private Context contexto;
    /**
     * Replaced by each call to IniciarScanCallback and IniciarScanCallbackMAC. DetenerBusquedaBle
     * and DetenerBusquedaBleMAC stop whichever instance it holds at the moment they run.
     */
    private ScanCallback myCallback;
    /**
     * The callback IniciaBusquedaBLE registered; IniciarScanCallback swaps myCallback while that
     * scan runs, so CierraConexiones stops this one too.
     */
    private ScanCallback callbackEscaneo;
    /**
     * Blocks a second start: all three scan-start paths do nothing while it is true. The
     * registration and MAC scans set it, and so does the end of pick-to-light; the plain scan
     * never sets it. CierraConexiones, the timed stops and scan_callback clear it.
     */
    private boolean escaneando = false;
    /**
     * Advertisements kept by the scan callback, one per BluetoothDevice. GetListaResultados
     * returns this same list, which keeps growing while the scan runs and is cleared by the next
     * scan setup.
     */
    private ArrayList<ScanResult> ListaResultados= new ArrayList<>();
    private Activity actividad;
    /**
     * Static, so shared by every instance. Each GATT callback sets it true on connect and false on
     * disconnect, and most also clear it on GATT_FAILURE. The rename flow reports success only
     * while it is true.
     */
    public static boolean CONNECTION_STATUS;
    /**
     * Static flag set true after service discovery in each GATT flow except renaming; nothing in
     * this class sets it back to false.
     */
    public static boolean SERVICES_READ;
    /**
     * Reconnect attempts of the current GATT operation. Every public operation resets it to 0, and
     * the disconnect handlers reconnect while it is below 2, or below 3 when stopping the buzzer.
     */
    private int intentosConexion =0;
    private BluetoothGatt bluetoothGatt;
    /**
     * Characteristic handles found by the most recent service discovery. Every flow writes into
     * these same fields, and the write callbacks compare against them by reference. A discovery in
     * a second operation would therefore swap the handles under a flow that is still running.
     */
    private BluetoothGattCharacteristic ff8a = null,ff8b = null,ff88=null, ff95=null, ff96=null, ff60=null, ff61=null
            , ff84=null, ff97=null, ff98=null, ff99=null, ff9a=null, ff91=null, ff92=null,ff93=null,ff94=null
            , ffe1=null, ffe2=null, ffe3=null;
    /**
     * Text that the private CambiaNombre() writes to the name characteristic, after fromASCIItoHEX
     * and hexStringToByteArray.
     */
    protected String NuevoNombre = "";
    /**
     * Scan callback built by set_scan_callback and started once pick-to-light has written its last
     * characteristic, to watch that device's advertisements.
     */
    private ScanCallback scan_callback;
    private BluetoothGattCallback gattCallBackBuzzer;
    private BluetoothGattCallback gattCallBackGuardian;
    private BluetoothGattCallback gattCallBackDetenerBuzzer;
    private BluetoothGattCallback gattCallBackTemperatura;
    /**
     * Device that the rename, buzzer, guardian and temperature flows reconnect to after a
     * disconnect; pick-to-light uses resultPTL instead.
     */
    private ScanResult scanresultParaReconexion;
    private boolean RESTART_MODE = false;
    /**
     * Write-sequence gate. It stays NOT_PAIR until the key write to ff8b is confirmed, then PAIR
     * for the rest of the sequence. Each operation resets it, so every new operation starts again
     * from the key write.
     */
    private PEERING peering = PEERING.NOT_PAIR;
    private BluetoothGatt gattPTL;
    private BluetoothGattCallback gattCallbackPTL;
    private BluetoothGattCallback gattcallback;
    private BluetoothGatt gattCambiarNombre;
    /**
     * Pick-to-light target. Its device is used for reconnects, and its address selects which
     * advertisements scan_callback examines.
     */
    private ScanResult resultPTL;
    /**
     * Address wanted by GetBateriaMac. It is compared with String.equals against
     * BluetoothDevice.getAddress(), which uses the uppercase colon form, for example
     * AA:BB:CC:DD:EE:FF, so the text must match that exactly.
     */
    private String Mac ="";
    private BluetoothGatt gattBuzzer;
    private BluetoothGatt gattGuardian;
    private BluetoothGatt gattDetenerBuzzer;
    private BluetoothGatt gattTemperatura;
    /**
     * Receives NombreCambiado, PTLFinalizado and NivelBateriaMac. It is called without a null
     * check, so setInterfaz must run before any flow reports.
     */
    private InterfazLecturaBeacon interfaz;
    private boolean GSENSOR_STATUS;


    /**
     * Fetches the manager, adapter and LE scanner once. getBluetoothLeScanner() returns null while
     * Bluetooth is off, and btScanner is never fetched again. The plain, registration and MAC scan
     * starts, and DetenerBusquedaBle, all use this cached scanner. CierraConexiones,
     * DetenerBusquedaBleMAC and the pick-to-light scan fetch a fresh one.
     */
    public LecturaBeacon(Context contexto) {
        //constructor
        this.contexto = contexto;
        bluetoothManager = (BluetoothManager) contexto.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        btScanner = bluetoothAdapter.getBluetoothLeScanner();

    }

    /**
     * Builds a new result callback, then stores the time, then starts. The scan started here has
     * no timer and runs until CierraConexiones stops callbackEscaneo.
     */
    public void IniciaEscaneo(int tiempo){
        IniciarScanCallback();
        this.tiempo_escaneo = tiempo;
        IniciaBusquedaBLE();
    }

    /**
     * Same as the timed overload but keeps the current tiempo_escaneo; this scan also runs until
     * CierraConexiones stops it.
     */
    public void IniciaEscaneo(){
        IniciarScanCallback();
        IniciaBusquedaBLE();
    }

    /**
     * Unlike IniciaEscaneo, this path marks the scan as running and stops it by itself after
     * tiempo_escaneo milliseconds.
     */
    public  void IniciaEscaneoParaRegistrar(){
        IniciarScanCallback();
        IniciaBusquedaBLEParaRegistrar();
    }

    /**
     * Returns the live list, not a copy. IniciarScanCallback clears it, and so does each scan
     * start that finds no scan marked running.
     */
    public ArrayList<ScanResult> GetListaResultados(){
        return ListaResultados;
    }

    public void SetTiempoLectura(int tiempo){
        this.tiempo_escaneo = tiempo;
    }

    public int GetTiempoLectura(){
        return this.tiempo_escaneo;
    }

    /**
     * Reads the whole raw advertisement, not only the manufacturer field, so indexes 36 to 38 are
     * absolute positions and the record must hold at least 39 bytes or
     * ArrayIndexOutOfBoundsException is thrown. The level starts as the unknown-battery resource
     * text. It is replaced only when the header matches and bytes 36 and 37 equal the array they
     * are compared with.
     */
    public String GetNivelBateria(ScanResult resultado){
        byte[] manufacturerData = resultado.getScanRecord().getBytes();
        String BATERY_ = contexto.getResources().getString(R.string.bateria_desconocida);
        Log.e("SCANRESPONSE",resultado.getScanRecord().toString());
        if (esCabeceraIBeacon(manufacturerData)){
            byte[] fabricante = new byte[]{manufacturerData[36], manufacturerData[37]};
            if(Arrays.equals(fabricante,new byte[]{})){ //ES BEACON MODELO V1
                Log.e("BATERIA V1",String.valueOf(manufacturerData[38]));
                // Byte 38 is a signed Java byte read as a percentage: 85 gives "85", and 100 or
                // more is capped to "100". A raw byte above 127 reads as negative, so 0xC8 gives
                // "-56".
                BATERY_ = (manufacturerData[38]>= 100) ? "100": String.valueOf(manufacturerData[38]); //OBTENEMOS LA BATERIA DIRECTAMENTE
            }
        }

        return BATERY_ ;
    }

    /**
     * Same record layout and header test as GetNivelBateria, but bytes 38 and 39 form a big-endian
     * millivolt reading, so the record needs at least 40 bytes. That reading is mapped to a
     * percentage by a piecewise-linear curve.
     */
    public String getNivelBateriaV3V6(ScanResult resultado) {
        byte[] manufacturerData = resultado.getScanRecord().getBytes();

        String BATERY_ = contexto.getResources().getString(R.string.bateria_desconocida);
        Log.e("SCANRESPONSE", resultado.getScanRecord().toString());

        if (esCabeceraIBeacon(manufacturerData)) {
            byte[] fabricante = new byte[]{manufacturerData[36], manufacturerData[37]};

            if (Arrays.equals(fabricante, new byte[]{})) {
                // The & 0xFF masks stop sign extension. Bytes 0x0B, 0xB8 give (11 << 8) | 184 =
                // 3000; without the mask, 0xB8 would widen to -72 and its sign bits would corrupt
                // the OR.
                int voltaje = ((manufacturerData[38] & 0xFF) << 8) | (manufacturerData[39] & 0xFF);
                Log.e("BATERIA V3 O V6", String.valueOf(voltaje));

                // Integer arithmetic, multiplication before division. 2950 gives 100 - (50*58)/100
                // = 71; 2820 gives 42 - (80*24)/160 = 30; 2590 gives 18 - (150*12)/300 = 12; 2270
                // gives 6 - (170*6)/340 = 3; 2100 or less gives "0".
                if (voltaje >= 3000) {
                    BATERY_ = "100";  // Batería máxima
                } else if (voltaje > 2900) {
                    // Each segment ends near where the next one begins. 2901 gives 100 -
                    // (99*58)/100 = 43, and 2900 falls into the next branch, which gives 42 - 0 =
                    // 42.
                    BATERY_ = String.valueOf(100 - ((3000 - voltaje) * 58) / 100);  // 42% reduc. de 3000 a 2900
                } else if (voltaje > 2740) {
                    BATERY_ = String.valueOf(42 - ((2900 - voltaje) * 24) / 160);  // 18% reducc. de 2900- 2.74V
                } else if (voltaje > 2440) {
                    BATERY_ = String.valueOf(18 - ((2740 - voltaje) * 12) / 300);  // 6% reducc. de 2.74 a 2.44V
                } else if (voltaje > 2100) {
                    BATERY_ = String.valueOf(6 - ((2440 - voltaje) * 6) / 340);  // 0% reducc. de 2.44 a 2.100V
                } else {
                    BATERY_ = "0";
                }

            }
        }

        return BATERY_;
    }

    // Compara la cabecera iBeacon con tantos bytes como tenga iBeacon_adv_format (como mucho 4).
    private boolean esCabeceraIBeacon(byte[] manufacturerData){
        // Returns false at the first differing byte and true otherwise. A record shorter than the
        // compared prefix throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < iBeacon_adv_format.length && i < 4; i++) {
            if (manufacturerData[i] != iBeacon_adv_format[i]) return false;
        }
        return true;
    }

    /**
     * NuevoNombre and the callback must be set before connectGatt, because the write chain reads
     * both once services are discovered. actividad is kept so the success report can run on its UI
     * thread.
     */
    public void CambiaNombre(ScanResult result, String nombre, Activity activity){
        this.actividad = activity;
        intentosConexion =0;
        scanresultParaReconexion = result;
        Iniciagattcallback();
        NuevoNombre = nombre;
        // autoConnect false makes a direct connection attempt, and TRANSPORT_LE forces LE on
        // dual-mode devices. The returned handle is the one the private CambiaNombre() writes the
        // name through.
        gattCambiarNombre = result.getDevice().connectGatt(contexto,false,gattcallback,BluetoothDevice.TRANSPORT_LE);
    }
    /**
     * Runs on the caller's thread, unlike the buzzer, guardian and temperature operations, which
     * post to the main looper. scan_callback is built first because the last step of the write
     * chain starts a scan with it.
     */
    public void picktolight(ScanResult result){
       intentosConexion =0;
       peering = PEERING.NOT_PAIR; // each operation pairs again with the key write
       resultPTL = result;
       set_scan_callback();
       IniciagattcallbackPickToLight();
       gattPTL = result.getDevice().connectGatt(contexto,false,gattCallbackPTL,BluetoothDevice.TRANSPORT_LE);
    }

    /**
     * Posts the setup to the main looper, so it runs after this method returns and the connection
     * starts from the main thread. gattBuzzer is not yet set when buzzer() returns.
     */
    public void buzzer(final ScanResult result){
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                intentosConexion = 0;
                peering = PEERING.NOT_PAIR;
                IniciagattcallbackBuzzer();
                scanresultParaReconexion = result;
                gattBuzzer = result.getDevice().connectGatt(contexto,false,gattCallBackBuzzer,BluetoothDevice.TRANSPORT_LE);
            }
        });
    }

    /**
     * Same posting as buzzer. The try covers building the callback and starting the connection, so
     * an exception there is logged instead of being thrown on the main thread.
     */
    public void detieneBuzzer(final ScanResult result){
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    intentosConexion = 0;
                    peering = PEERING.NOT_PAIR;
                    IniciagattcallbackDetenerBuzzer();
                    scanresultParaReconexion = result;
                    gattDetenerBuzzer = result.getDevice().connectGatt(contexto,false,gattCallBackDetenerBuzzer,BluetoothDevice.TRANSPORT_LE);

                }catch (Exception e){
                   Log.e("Buzzer Fallido",e.toString());
                }

            }
        });
    }

    /**
     * Posts to the main looper like buzzer. It always rebuilds gattCallBackGuardian with the
     * activation sequence, replacing any deactivation callback left there.
     */
    public void guardian(final ScanResult result){
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                intentosConexion = 0;
                peering = PEERING.NOT_PAIR;
                IniciagattcallbackGuardian();
                scanresultParaReconexion = result;
                gattGuardian = result.getDevice().connectGatt(contexto,false,gattCallBackGuardian,BluetoothDevice.TRANSPORT_LE);
            }
        });
    }

    /**
     * Shares gattCallBackGuardian and gattGuardian with guardian(). Whichever setup ran last
     * decides which sequence the next connection and its reconnects use.
     */
    public void desactivarGuardian(final ScanResult result){
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                intentosConexion = 0;
                peering = PEERING.NOT_PAIR;
                IniciagattcallbackDesactivarGuardian();
                scanresultParaReconexion = result;
                gattGuardian = result.getDevice().connectGatt(contexto,false,gattCallBackGuardian,BluetoothDevice.TRANSPORT_LE);
            }
        });
    }

    /**
     * Rebuilds gattCallBackTemperatura with the start sequence before connecting, so the
     * reconnects of this operation use the same sequence.
     */
    public void activarTemperatura(final ScanResult result){
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                intentosConexion = 0;
                peering = PEERING.NOT_PAIR;
                IniciagattcallbackActivarTemperatura();
                scanresultParaReconexion = result;
                gattTemperatura = result.getDevice().connectGatt(contexto,false,gattCallBackTemperatura,BluetoothDevice.TRANSPORT_LE);
            }
        });
    }

    /**
     * Shares gattCallBackTemperatura and gattTemperatura with activarTemperatura; the setup that
     * ran last decides which sequence reconnects use.
     */
    public void desactivarTemperatura(final ScanResult result){
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                intentosConexion = 0;
                peering = PEERING.NOT_PAIR;
                IniciagattcallbackDesactivarTemperatura();
                scanresultParaReconexion = result;
                gattTemperatura = result.getDevice().connectGatt(contexto,false,gattCallBackTemperatura,BluetoothDevice.TRANSPORT_LE);
            }
        });
    }

    /**
     * Stops every scan callback this class may have started, but closes no GATT connection. The
     * first stopScan has its own try, so an exception there does not skip the other two.
     * getBluetoothLeScanner() returns null while Bluetooth is off, and the catches absorb the
     * resulting exception.
     */
    public void CierraConexiones(){
        escaneando =false;
        try{
            bluetoothAdapter.getBluetoothLeScanner().stopScan(scan_callback);
        }catch (Exception e){

        }
        try{
            bluetoothAdapter.getBluetoothLeScanner().stopScan(myCallback);
            bluetoothAdapter.getBluetoothLeScanner().stopScan(callbackEscaneo);
        }catch (Exception e){

        }

    }

    public void setInterfaz(InterfazLecturaBeacon interfaz){

        this.interfaz = interfaz;
    }

    /**
     * Starts an unfiltered scan for the address in MAC and answers through NivelBateriaMac. The
     * answer is the battery text, or "-1" when tiempo_escaneo passes without a match. If a
     * registration or MAC scan is already marked running, no scan starts and nothing is reported.
     */
    public void GetBateriaMac(String MAC){
        this.Mac=MAC;
        IniciarScanCallbackMAC();
        IniciaBusquedaBLE_MAC();
    }

    private String codifica_fname(String code){
        return fromASCIItoHEX(code);
    }
    /**
     * Starts the plain scan. Low-latency mode and report delay 0 deliver each advertisement to
     * onScanResult as it arrives, not in batches. This path sets neither escaneando nor a timer.
     */
    private void IniciaBusquedaBLE(){
        if (!escaneando) {
            ListaResultados.clear();
            try {
                final ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setReportDelay(0)
                        .build();
                ScanFilter.Builder scanfiltro = new ScanFilter.Builder();
                // The filter is built on company id 0x004c together with the data array passed
                // here, so only advertisements matching it reach the callback.
                scanfiltro.setManufacturerData(0x004c, new byte[] {});
                ScanFilter filtro = scanfiltro.build();
                final List<ScanFilter> filters=new ArrayList<>();
                filters.add(filtro);
                // Copied before posting, so the background runnable starts exactly this instance
                // even if myCallback is replaced before it runs.
                callbackEscaneo = myCallback;
                // startScan runs on AsyncTask's shared background executor. Exceptions it throws
                // there are not caught by the surrounding try, which only covers building the
                // settings and filter and posting the task.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        btScanner.startScan(filters,settings,callbackEscaneo);
                    }
                });
            }catch (Exception e){
                Log.e("BluetoothAdapter","ERROR STARTSCAN");
            }
        }
    }

    private void IniciaBusquedaBLEParaRegistrar(){
        if (!escaneando) {
            ListaResultados.clear();
            try {
                final ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setReportDelay(0)
                        .build();
                ScanFilter.Builder scanfiltro = new ScanFilter.Builder();
                scanfiltro.setManufacturerData(0x004c, new byte[] {});
                ScanFilter filtro = scanfiltro.build();
                final List<ScanFilter> filters=new ArrayList<>();
                filters.add(filtro);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        btScanner.startScan(filters,settings,myCallback);
                    }
                });
            }catch (Exception e){
                Log.e("BluetoothAdapter","ERROR STARTSCAN");
            }
            // Set whether or not the scan actually starts, so the timer below is what clears it
            // after tiempo_escaneo.
            escaneando =true;
            // new Handler() binds to the calling thread's Looper and throws if that thread has
            // none, so this method must be called from a Looper thread such as the main thread.
            final Handler h = new Handler();
            final int delay = tiempo_escaneo; //tiempo de escaneo BLE
            h.postDelayed(new Runnable() {
                public void run() {
                DetenerBusquedaBle();
                }
            }, delay);
        }
    }
    /**
     * Stops whatever myCallback holds when the timer fires. If IniciarScanCallback ran again in
     * the meantime, that is the newer instance.
     */
    protected void DetenerBusquedaBle(){
        try{
            btScanner.stopScan(myCallback);
        }catch (Exception e){

        }

        escaneando =false;
    }

    /**
     * Clears the list and builds a new callback, storing it in myCallback and also returning it.
     * Nothing scans until one of the scan-start paths runs.
     */
    public ScanCallback IniciarScanCallback() {
        ListaResultados.clear();
        myCallback = new ScanCallback() { public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // getBytes() returns the whole raw advertisement, so the header test looks at the very
            // start of the record.
            byte[] manufacturerData = result.getScanRecord().getBytes();
            boolean encontrado = false;
            if(esCabeceraIBeacon(manufacturerData)){
                // Linear duplicate check by device. The first advertisement of each device is
                // kept, and later ones, even with new RSSI or battery bytes, are dropped until the
                // list is cleared. For example, three packets from device A and one from B leave a
                // list of two.
                for (int i = 0; i < ListaResultados.size(); i++) {
                    if (ListaResultados.get(i).getDevice().equals(result.getDevice())) {
                        encontrado = true;
                        break;
                    }
                }
                if (!encontrado) {
                    ListaResultados.add(result);
                }
            }

        }
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        } public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
        };
        return myCallback; }

    /**
     * Starts an unfiltered scan on the cached scanner, so every nearby advertiser reaches the
     * callback, which tests header and address itself. The timer reports "-1" if no match arrives
     * within tiempo_escaneo milliseconds.
     */
    private void IniciaBusquedaBLE_MAC() {

        if(!escaneando) {
            try{
                btScanner.startScan(myCallback);
            }catch (Exception e) {
                Log.e("Error Badapter", String.valueOf(e));
            }

            escaneando =true;
            final Handler h = new Handler();
            final int delay = tiempo_escaneo; //tiempo de escaneo BLE
            h.postDelayed(new Runnable() {
                public void run() {
                    DetenerBusquedaBleMAC();
                }
            }, delay);
        }

    }

    /**
     * If escaneando is still true, no match has arrived, so "-1" is sent. The match path clears
     * the flag first so that only the battery text is reported. The timed run after a match then
     * only repeats stopScan, unless a new scan has set the flag again.
     */
    protected void DetenerBusquedaBleMAC(){

        if(escaneando){
            interfaz.NivelBateriaMac("-1");
        }
        try{
            bluetoothAdapter.getBluetoothLeScanner().stopScan(myCallback);
        }catch (Exception e){

        }
        escaneando =false;
    }

    private ScanCallback IniciarScanCallbackMAC() {
        myCallback = new ScanCallback() { public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            byte[] manufacturerData = result.getScanRecord().getBytes();
            if(esCabeceraIBeacon(manufacturerData)){
                // Exact string comparison of addresses. The level comes from GetNivelBateria, the
                // single-byte layout, not from getNivelBateriaV3V6.
                if(result.getDevice().getAddress().equals(Mac)){
                interfaz.NivelBateriaMac(GetNivelBateria(result));
                // Cleared before calling DetenerBusquedaBleMAC so that method does not also report
                // "-1".
                escaneando = false;
                DetenerBusquedaBleMAC();
                }
            }

        }
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        } public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
        };
        return myCallback; }

    /**
     * Rename callback: connect, discover, then write ff8b, ff8a and finally the encoded name into
     * ff88. Each write is started from the previous write's confirmation because Android accepts
     * one outstanding GATT operation per connection.
     */
    private void Iniciagattcallback(){
        //CONFIGURACION TX PARA ENVIAR EL NUEVO NOMBRE AL MODULO
        gattcallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if(newState == BluetoothProfile.STATE_CONNECTED){
                    CONNECTION_STATUS = true;
                    gatt.discoverServices();
                    Log.e("conectado","connected");
                }

                // Every disconnect closes the handle to free the client slot. Only status 133
                // leads to a reconnect, at most two, through the stored scan result with this same
                // callback.
                if (newState == BluetoothProfile.STATE_DISCONNECTED){
                    CONNECTION_STATUS = false;
                    gatt.close();
                    Log.e("STATE", "DESCONECTADO");
                    if(intentosConexion <2 ){
                        if(status==133){ //ERROR 133 SE MANTENGA EN MODO RECONEXION MIENTRAS INTENTOS SEAN MENORES QUE 2.
                            Log.e("Intentos Conexion", String.valueOf(intentosConexion));
                            gattCambiarNombre = scanresultParaReconexion.getDevice().connectGatt(contexto,false,gattcallback,BluetoothDevice.TRANSPORT_LE);
                            intentosConexion++;
                        }
                    }
                }
                // Checked apart from the state branches above, so GATT_FAILURE reports failure
                // whatever the new state is, including after a disconnect has already closed the
                // handle.
                if (status == BluetoothGatt.GATT_FAILURE) {
                    CONNECTION_STATUS = false;
                    interfaz.NombreCambiado(false);
                    Log.e("FALLO", String.valueOf(status));
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // ListaCaracteristicas is declared outside the service loop and this loop has no
                // break, so characteristics of an earlier matching service are scanned again for
                // each later matching one.
                List<BluetoothGattService> ListaServicios = new ArrayList<BluetoothGattService>(gatt.getServices());
                List<BluetoothGattCharacteristic> ListaCaracteristicas = new ArrayList<BluetoothGattCharacteristic>();

                for (int i=0; i<ListaServicios.size(); i++){
                    if (ListaServicios.get(i).getUuid().toString().contains("")){ //UUID PARA EL SERVICIO
                        ListaCaracteristicas.addAll(ListaServicios.get(i).getCharacteristics());
                        for (int j=0;j<ListaCaracteristicas.size();j++){
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //UUID PARA LA CARACTERISTICA TX
                                ff8b=ListaCaracteristicas.get(j);
                                // The value is stored on the characteristic object now and only
                                // sent later by writeCharacteristic; "ff" becomes the single byte
                                // 0xFF.
                                ff8b.setValue(hexStringToByteArray("ff"));
                            }
                            else if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //UUID PARA LA CARACTERISTICA TX
                               ff8a=ListaCaracteristicas.get(j);
                                ff8a.setValue(hexStringToByteArray(""));
                            }
                            if(ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //CARACTERISTICA DEL NOMBRE
                                ff88=ListaCaracteristicas.get(j);
                            }
                        }
                    }
                }
                // Starts the chain; onCharacteristicWrite takes over once this write is confirmed.
                gatt.writeCharacteristic(ff8b);
                // Its result goes nowhere: onCharacteristicRead below is empty.
                gatt.readCharacteristic(ff88);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Confirmations are matched by reference against the handles saved in discovery,
                // so no other flow may reassign these fields until this chain ends.
                if (characteristic ==ff8b){
                    gatt.writeCharacteristic(ff8a);
                }
                else  if (characteristic == ff8a){
                   // Calls the private no-argument CambiaNombre, which writes the encoded name to
                   // ff88 through gattCambiarNombre.
                   CambiaNombre();
                }else if (CONNECTION_STATUS){
                    // Success is reported only while CONNECTION_STATUS is true, and the connection
                    // is closed first. The report is posted to actividad's UI thread because GATT
                    // callbacks arrive on a binder thread.
                    if (characteristic == ff88){
                        gatt.disconnect();
                        gatt.close();
                       actividad.runOnUiThread( new Runnable() {
                           @Override
                           public void run() {
                               interfaz.NombreCambiado(true);
                           }
                       });

                    }
                }
            }
        };
    }

    /**
     * Encodes NuevoNombre as hex, converts it back to bytes and writes them; "Hi" becomes "4869"
     * and then {0x48, 0x69}. It writes through gattCambiarNombre, which holds the handle from
     * connectGatt or from the last reconnect.
     */
    private void CambiaNombre(){
        ff88.setValue(hexStringToByteArray(codifica_fname(NuevoNombre)));
        gattCambiarNombre.writeCharacteristic(ff88);
    }

    /**
     * Appends each char's code in uppercase hex with no zero padding, so 'A' gives "41". Only
     * codes from 0x10 to 0xFF give exactly two digits, and so exactly one byte after
     * hexStringToByteArray.
     */
    public static String fromASCIItoHEX(String ASCII_Value){
        char[] chars = ASCII_Value.toCharArray();
        StringBuilder hex = new StringBuilder();
        for (int i=0;i<chars.length;i++){
            hex.append(Integer.toHexString(chars[i]).toUpperCase());
        }
        return hex.toString();
    }

    /**
     * Odd-length input gets a leading 0: "abc" becomes "0abc" and then {0x0A, (byte)0xBC}. An
     * empty string yields an empty array. Character.digit returns -1 for non-hex characters, so
     * callers must pass only hex digits.
     */
    public static byte[] hexStringToByteArray(String hexString) {
        int len = hexString.length() % 2;
        if (len != 0) {
            StringBuilder padded = new StringBuilder().insert(0,'0');
            hexString = padded.insert(padded.length(),hexString).toString();
        }
        len = hexString.length();
        byte[] data = new byte[len / 2];
        // High nibble shifted left 4 plus low nibble, then cast to byte: "ff" gives 15*16+15 =
        // 255, stored as -1.
        for (int i = 0; i < len; i += 2) { data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Formats each byte in turn with the given format string and concatenates the pieces; the
     * builder is presized at two characters per byte.
     */
    public static String convertHexBytes(byte[] bData){
        StringBuilder strB = new StringBuilder(bData.length * 2);
        for (byte bD: bData)
            strB.append(String.format("", bD));
        return strB.toString();
    }

    /**
     * Pick-to-light callback. The chain is key ff8b, then ff8a, then ff60 = 01, ff61 = 04, ff96 =
     * 00 and ff95 = FF. It then disconnects and starts scan_callback to watch the device's
     * advertisements.
     */
    public void IniciagattcallbackPickToLight(){
        gattCallbackPTL = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if(newState == BluetoothProfile.STATE_CONNECTED){
                    CONNECTION_STATUS = true;
                    gatt.discoverServices();
                    Log.e("conectado","connected");
                }

                if (newState == BluetoothProfile.STATE_DISCONNECTED){
                    CONNECTION_STATUS = false;
                    gatt.close();
                    Log.e("STATE", "DESCONECTADO");
                    if(intentosConexion <2 ){
                        if(status==133){ //ERROR 133 SE MANTENGA EN MODO RECONEXION MIENTRAS INTENTOS SEAN MENORES QUE 2.
                            Log.e("Intentos Conexion", String.valueOf(intentosConexion));
                            // Reconnects through resultPTL with the same callback and replaces
                            // gattPTL, so the later writes go to the new connection.
                            gattPTL = resultPTL.getDevice().connectGatt(contexto,false,gattCallbackPTL,BluetoothDevice.TRANSPORT_LE);
                            intentosConexion++;
                        }
                    }
                }
                if (status == BluetoothGatt.GATT_FAILURE) {
                    CONNECTION_STATUS = false;
                    interfaz.PTLFinalizado(false);
                    Log.e("FALLO", String.valueOf(status));
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                List<BluetoothGattService> ListaServicios = new ArrayList<BluetoothGattService>(gatt.getServices());
                List<BluetoothGattCharacteristic> ListaCaracteristicas = new ArrayList<BluetoothGattCharacteristic>();

                for (int i=0; i<ListaServicios.size(); i++){
                    if (ListaServicios.get(i).getUuid().toString().contains("")){ //UUID PARA EL SERVICIO
                        ListaCaracteristicas.addAll(ListaServicios.get(i).getCharacteristics());
                        for (int j=0;j<ListaCaracteristicas.size();j++){
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //UUID PARA LA CARACTERISTICA KEY
                                ff8b=ListaCaracteristicas.get(j);
                                ff8b.setValue(hexStringToByteArray("ff"));
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){//UUID PARA LA CARACTERISTICA KEY
                                ff8a=ListaCaracteristicas.get(j);
                                ff8a.setValue(hexStringToByteArray(""));
                            }

                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){//UUID PARA LA CARACTERISTICA CIFRADO
                                ff95=ListaCaracteristicas.get(j);
                            }

                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //UUID PARA LA CARACTERISTICA CIFRADO
                                ff96=ListaCaracteristicas.get(j);
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //ACTIVA LOS LEDS
                                ff60 = ListaCaracteristicas.get(j);
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //REPORTA ESTADO DE LOS LEDS
                                ff61 = ListaCaracteristicas.get(j);
                            }
                        }
                        // Only the first matching service is used: the break leaves the service
                        // loop once its characteristics have been scanned.
                        break;
                    }
                }
                // Writes through gattPTL rather than the gatt argument, so gattPTL must already
                // hold the handle from picktolight or from the last reconnect.
                gattPTL.writeCharacteristic(ff8b);
                SERVICES_READ = true;
                if (RESTART_MODE){
                    RESTART_MODE = false;
                }
            }
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Each confirmation advances exactly one step. peering becomes PAIR only after the
                // key write, and every later branch requires PAIR, so a confirmation arriving
                // before the key write starts nothing.
                if (peering == PEERING.NOT_PAIR && characteristic == ff8b){
                    peering = PEERING.PAIR;
                    gattPTL.writeCharacteristic(ff8a);
                    return;
                }
                else if (peering == PEERING.PAIR && characteristic == ff8a){
                    ff60.setValue(hexStringToByteArray("01"));
                    gattPTL.writeCharacteristic(ff60);
                }
                // Not else-if, but each branch tests a different handle, so one confirmation
                // triggers a single write.
                if (peering == PEERING.PAIR && characteristic == ff60){
                    ff61.setValue(hexStringToByteArray("04"));
                    gattPTL.writeCharacteristic(ff61);
                }
                if (peering == PEERING.PAIR && characteristic == ff61){
                    ff96.setValue(hexStringToByteArray("00"));
                    gattPTL.writeCharacteristic(ff96);
                    return;
                }
                if (peering == PEERING.PAIR && characteristic == ff96){
                    try {
                        // Pauses the callback thread for 500 ms between the ff96 confirmation and
                        // the ff95 write; an interrupt only cuts the pause short.
                        Thread.sleep(500);
                    }
                    catch (Exception ex){
                    }
                    ff95.setValue(hexStringToByteArray("ff"));
                    gattPTL.writeCharacteristic(ff95);
                    return;
                }
                if (peering == PEERING.PAIR && characteristic == ff95) {
                    gattPTL.disconnect();
                    gattPTL.close();
                    // Starts an unfiltered scan on a freshly fetched scanner and marks scanning as
                    // running, so the other scan starts stay blocked until scan_callback or
                    // CierraConexiones ends it.
                    bluetoothAdapter.getBluetoothLeScanner().startScan(scan_callback);
                    escaneando = true;
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            }
        };
    }


    /**
     * Buzzer callback. Every sequence begins with key ff8b, then ff8a, then ff84. What follows
     * depends on the stored beacon model and the user's preferences.
     */
    public void IniciagattcallbackBuzzer() {
        gattCallBackBuzzer = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    CONNECTION_STATUS = true;
                    gatt.discoverServices();
                    Log.e("conectado", "connected");
                }

                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    CONNECTION_STATUS = false;
                    gatt.close();
                    Log.e("STATE", "DESCONECTADO");
                    // Unlike the rename and pick-to-light callbacks, any disconnect status leads
                    // to a reconnect, up to two attempts.
                    if (intentosConexion < 2) {
                            Log.e("Intentos Conexion", String.valueOf(intentosConexion));
                            gattBuzzer = scanresultParaReconexion.getDevice().connectGatt(contexto,false, gattCallBackBuzzer,BluetoothDevice.TRANSPORT_LE);
                            intentosConexion++;
                    }
                }
                // Reports through PTLFinalizado(false), the same method pick-to-light uses.
                if (status == BluetoothGatt.GATT_FAILURE) {
                    CONNECTION_STATUS = false;
                    interfaz.PTLFinalizado(false);
                    Log.e("FALLO", String.valueOf(status));
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                List<BluetoothGattService> ListaServicios = new ArrayList<BluetoothGattService>(gatt.getServices());
                List<BluetoothGattCharacteristic> ListaCaracteristicas = new ArrayList<BluetoothGattCharacteristic>();

                for (int i = 0; i < ListaServicios.size(); i++) {
                    if (ListaServicios.get(i).getUuid().toString().contains("")) { //UUID PARA EL SERVICIO
                        ListaCaracteristicas.addAll(ListaServicios.get(i).getCharacteristics());
                        for (int j = 0; j < ListaCaracteristicas.size(); j++) {

                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //UUID PARA LA CARACTERISTICA KEY
                                ff8b = ListaCaracteristicas.get(j);
                                ff8b.setValue(hexStringToByteArray("ff"));

                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //UUID PARA LA CARACTERISTICA ID1
                                ff8a = ListaCaracteristicas.get(j);
                                ff8a.setValue(hexStringToByteArray(""));
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //UUID PARA LA CARACTERISTICA KEY
                                ff84 = ListaCaracteristicas.get(j);
                                ff84.setValue(hexStringToByteArray(""));
                            }

                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //UUID PARA LA CARACTERISTICA CIFRADO
                                ff95 = ListaCaracteristicas.get(j);
                            }

                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //UUID PARA LA CARACTERISTICA CIFRADO
                                ff96 = ListaCaracteristicas.get(j);
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //ACTIVA LOS LEDS
                                ff97 = ListaCaracteristicas.get(j);
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //ACTIVA LOS LEDS
                                ff98 = ListaCaracteristicas.get(j);
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //REPORTA ESTADO DE LOS LEDS
                                ff99 = ListaCaracteristicas.get(j);
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //REPORTA ESTADO DE LOS LEDS
                                ff9a = ListaCaracteristicas.get(j);
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //REPORTA ESTADO DE LOS LEDS
                                ff60 = ListaCaracteristicas.get(j);
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //REPORTA ESTADO DE LOS LEDS
                                ff61 = ListaCaracteristicas.get(j);
                            }
                        }
                        break;
                    }
                }
                // An exception from the first write is only logged, and in that case the chain
                // never starts.
                try{
                    gattBuzzer.writeCharacteristic(ff8b);

                }catch (Exception e){
                    Log.e("BUZZER", "ERROR CONEX");
                }

                SERVICES_READ = true;
                if (RESTART_MODE) {
                    RESTART_MODE = false;
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

                // The model and the preferences are read again on every confirmation, so changing
                // them during a sequence can switch branches between steps.
                String modelo_del_beacon = Singleton.getInstance().getModeloBeacon();
                if(modelo_del_beacon.equals("")) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contexto);
                    // comando según las preferencias del usuario
                    int comando_enviado = BotonesConstants.getMessage(prefs.getBoolean("sonido",true),prefs.getBoolean("",true),prefs.getBoolean("vibracion",true));
                    // Commands 1 to 8 choose which of three write pairs follow the shared prefix.
                    // Each pair writes 01 to its first and FF to its second characteristic: A =
                    // ff98/ff97, B = ff9a/ff99, C = ff96/ff95. Case 1 runs A, B, C; 2 runs A, C; 3
                    // runs A; 4 runs A, B; 5 runs none; 6 runs B; 7 runs C; 8 runs B, C. The last
                    // confirmation closes. Any other value matches no case.
                    switch (comando_enviado) {
                        case 1:
                            // Shared prefix: the key write flips peering to PAIR, then ff8a is
                            // written, then ff84 with the value set in discovery.
                            if (peering == PEERING.NOT_PAIR && characteristic == ff8b) {
                                peering = PEERING.PAIR;
                                gattBuzzer.writeCharacteristic(ff8a);
                                return;
                            } else if (peering == PEERING.PAIR && characteristic == ff8a) {
                                // No return here, but characteristic is still ff8a, so the ff84
                                // test below does not match on this call.
                                gattBuzzer.writeCharacteristic(ff84);
                            }
                            if (peering == PEERING.PAIR && characteristic == ff84) {
                                ff98.setValue(hexStringToByteArray("01"));
                                gattBuzzer.writeCharacteristic(ff98);
                            }
                            if (peering == PEERING.PAIR && characteristic == ff98) {
                                ff97.setValue(hexStringToByteArray("ff"));
                                gattBuzzer.writeCharacteristic(ff97);
                                return;
                            }
                            if (peering == PEERING.PAIR && characteristic == ff97) {
                                ff9a.setValue(hexStringToByteArray("01"));
                                gattBuzzer.writeCharacteristic(ff9a);
                                return;
                            }
                            if (peering == PEERING.PAIR && characteristic == ff9a) {
                                ff99.setValue(hexStringToByteArray("ff"));
                                gattBuzzer.writeCharacteristic(ff99);
                                return;
                            }
                            if (peering == PEERING.PAIR && characteristic == ff99) {
                                ff96.setValue(hexStringToByteArray("01"));
                                gattBuzzer.writeCharacteristic(ff96);
                                return;
                            } else if (peering == PEERING.PAIR && characteristic == ff96) {
                                ff95.setValue(hexStringToByteArray("ff"));
                                gattBuzzer.writeCharacteristic(ff95);
                                return;
                            } else if (peering == PEERING.PAIR && characteristic == ff95) {
                                gattBuzzer.disconnect();
                                gattBuzzer.close();
                            }
                            break;
                        case 2:
                            if (peering == PEERING.NOT_PAIR && characteristic == ff8b) {
                                peering = PEERING.PAIR;
                                gattBuzzer.writeCharacteristic(ff8a);
                                return;
                            } else if (peering == PEERING.PAIR && characteristic == ff8a) {
                                gattBuzzer.writeCharacteristic(ff84);
                            }
                            if (peering == PEERING.PAIR && characteristic == ff84) {
                                ff98.setValue(hexStringToByteArray("01"));
                                gattBuzzer.writeCharacteristic(ff98);
                            }
                            if (peering == PEERING.PAIR && characteristic == ff98) {
                                ff97.setValue(hexStringToByteArray("ff"));
                                gattBuzzer.writeCharacteristic(ff97);
                                return;
                            }
                            if (peering == PEERING.PAIR && characteristic == ff97) {
                                ff96.setValue(hexStringToByteArray("01"));
                                gattBuzzer.writeCharacteristic(ff96);
                                return;
                            } else if (peering == PEERING.PAIR && characteristic == ff96) {
                                ff95.setValue(hexStringToByteArray("ff"));
                                gattBuzzer.writeCharacteristic(ff95);
                                return;
                            } else if (peering == PEERING.PAIR && characteristic == ff95) {
                                gattBuzzer.disconnect();
                                gattBuzzer.close();
                            }
                            break;
                        case 3:
                            if (peering == PEERING.NOT_PAIR && characteristic == ff8b) {
                                peering = PEERING.PAIR;
                                gattBuzzer.writeCharacteristic(ff8a);
                                return;
                            } else if (peering == PEERING.PAIR && characteristic == ff8a) {
                                gattBuzzer.writeCharacteristic(ff84);
                            }
                            if (peering == PEERING.PAIR && characteristic == ff84) {
                                ff98.setValue(hexStringToByteArray("01"));
                                gattBuzzer.writeCharacteristic(ff98);
                            }
                            if (peering == PEERING.PAIR && characteristic == ff98) {
                                ff97.setValue(hexStringToByteArray("ff"));
                                gattBuzzer.writeCharacteristic(ff97);
                                return;
                            }
                            if (peering == PEERING.PAIR && characteristic == ff97) {
                                gattBuzzer.disconnect();
                                gattBuzzer.close();
                            }
                            break;
                        case 4:
                            if (peering == PEERING.NOT_PAIR && characteristic == ff8b) {
                                peering = PEERING.PAIR;
                                gattBuzzer.writeCharacteristic(ff8a);
                                return;
                            } else if (peering == PEERING.PAIR && characteristic == ff8a) {
                                gattBuzzer.writeCharacteristic(ff84);
                            }
                            if (peering == PEERING.PAIR && characteristic == ff84) {
                                ff98.setValue(hexStringToByteArray("01"));
                                gattBuzzer.writeCharacteristic(ff98);
                            }
                            if (peering == PEERING.PAIR && characteristic == ff98) {
                                ff97.setValue(hexStringToByteArray("ff"));
                                gattBuzzer.writeCharacteristic(ff97);
                                return;
                            }
                            if (peering == PEERING.PAIR && characteristic == ff97) {
                                ff9a.setValue(hexStringToByteArray("01"));
                                gattBuzzer.writeCharacteristic(ff9a);
                                return;
                            }
                            if (peering == PEERING.PAIR && characteristic == ff9a) {
                                ff99.setValue(hexStringToByteArray("ff"));
                                gattBuzzer.writeCharacteristic(ff99);
                                return;
                            }
                            if (peering == PEERING.PAIR && characteristic == ff99) {
                                gattBuzzer.disconnect();
                                gattBuzzer.close();
                            }
                            break;
                        case 5:
                            if (peering == PEERING.NOT_PAIR && characteristic == ff8b) {
                                peering = PEERING.PAIR;
                                gattBuzzer.writeCharacteristic(ff8a);
                                return;
                            } else if (peering == PEERING.PAIR && characteristic == ff8a) {
                                gattBuzzer.writeCharacteristic(ff84);
                            }
                            if (peering == PEERING.PAIR && characteristic == ff84) {
                                gattBuzzer.disconnect();
                                gattBuzzer.close();
                            }
                            break;
                        case 6:
                            if (peering == PEERING.NOT_PAIR && characteristic == ff8b) {
                                peering = PEERING.PAIR;
                                gattBuzzer.writeCharacteristic(ff8a);
                                return;
                            } else if (peering == PEERING.PAIR && characteristic == ff8a) {
                                gattBuzzer.writeCharacteristic(ff84);
                            }
                            if (peering == PEERING.PAIR && characteristic == ff84) {
                                ff9a.setValue(hexStringToByteArray("01"));
                                gattBuzzer.writeCharacteristic(ff9a);
                            }
                            if (peering == PEERING.PAIR && characteristic == ff9a) {
                                ff99.setValue(hexStringToByteArray("ff"));
                                gattBuzzer.writeCharacteristic(ff99);
                                return;
                            }
                            if (peering == PEERING.PAIR && characteristic == ff99) {
                                gattBuzzer.disconnect();
                                gattBuzzer.close();
                            }
                            break;
                        case 7:
                            if (peering == PEERING.NOT_PAIR && characteristic == ff8b) {
                                peering = PEERING.PAIR;
                                gattBuzzer.writeCharacteristic(ff8a);
                                return;
                            } else if (peering == PEERING.PAIR && characteristic == ff8a) {
                                gattBuzzer.writeCharacteristic(ff84);
                            }
                            if (peering == PEERING.PAIR && characteristic == ff84) {
                                ff96.setValue(hexStringToByteArray("01"));
                                gattBuzzer.writeCharacteristic(ff96);
                            }
                            if (peering == PEERING.PAIR && characteristic == ff96) {
                                ff95.setValue(hexStringToByteArray("ff"));
                                gattBuzzer.writeCharacteristic(ff95);
                                return;
                            }
                            if (peering == PEERING.PAIR && characteristic == ff95) {
                                gattBuzzer.disconnect();
                                gattBuzzer.close();
                            }
                            break;
                        case 8:
                            if (peering == PEERING.NOT_PAIR && characteristic == ff8b) {
                                peering = PEERING.PAIR;
                                gattBuzzer.writeCharacteristic(ff8a);
                                return;
                            } else if (peering == PEERING.PAIR && characteristic == ff8a) {
                                gattBuzzer.writeCharacteristic(ff84);
                            }
                            if (peering == PEERING.PAIR && characteristic == ff84) {
                                ff9a.setValue(hexStringToByteArray("01"));
                                gattBuzzer.writeCharacteristic(ff9a);
                            }
                            if (peering == PEERING.PAIR && characteristic == ff9a) {
                                ff99.setValue(hexStringToByteArray("ff"));
                                gattBuzzer.writeCharacteristic(ff99);
                                return;
                            }
                            if (peering == PEERING.PAIR && characteristic == ff99) {
                                ff96.setValue(hexStringToByteArray("01"));
                                gattBuzzer.writeCharacteristic(ff96);
                                return;
                            }
                            if (peering == PEERING.PAIR && characteristic == ff96) {
                                ff95.setValue(hexStringToByteArray("ff"));
                                gattBuzzer.writeCharacteristic(ff95);
                                return;
                            }
                            if (peering == PEERING.PAIR && characteristic == ff95) {
                                gattBuzzer.disconnect();
                                gattBuzzer.close();
                            }
                            break;
                        default:
                            break;
                    }
                }
                else if(modelo_del_beacon.equals("")||modelo_del_beacon.equals("")){
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contexto);
                    // A boolean preference, default true, turned into "true" or "false" for the
                    // string switch. true adds the pair ff96 = 01, ff95 = FF after the prefix;
                    // false closes right after ff84.
                    String comando_enviado = String.valueOf( prefs.getBoolean("",true));
                    switch (comando_enviado) {
                        case "true":
                            if (peering == PEERING.NOT_PAIR && characteristic == ff8b) {
                                peering = PEERING.PAIR;
                                gattBuzzer.writeCharacteristic(ff8a);
                                return;
                            } else if (peering == PEERING.PAIR && characteristic == ff8a) {
                                gattBuzzer.writeCharacteristic(ff84);
                            }
                            if (peering == PEERING.PAIR && characteristic == ff84) {
                                ff96.setValue(hexStringToByteArray("01"));
                                gattBuzzer.writeCharacteristic(ff96);
                            }
                            if (peering == PEERING.PAIR && characteristic == ff96) {
                                ff95.setValue(hexStringToByteArray("ff"));
                                gattBuzzer.writeCharacteristic(ff95);
                                return;
                            }
                            if (peering == PEERING.PAIR && characteristic == ff95) {
                                gattBuzzer.disconnect();
                                gattBuzzer.close();
                            }
                            break;
                        case "false":
                            if (peering == PEERING.NOT_PAIR && characteristic == ff8b) {
                                peering = PEERING.PAIR;
                                gattBuzzer.writeCharacteristic(ff8a);
                                return;
                            } else if (peering == PEERING.PAIR && characteristic == ff8a) {
                                gattBuzzer.writeCharacteristic(ff84);
                            }
                            if (peering == PEERING.PAIR && characteristic == ff84) {
                                gattBuzzer.disconnect();
                                gattBuzzer.close();
                            }
                            break;
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            }
        };
    }

    /**
     * Buzzer-stop callback. For the first model it writes 01 to ff98, ff9a and ff96 and 00 to
     * their partners ff97, ff99 and ff95, the same pairs buzzer case 1 writes FF into. For the
     * other models it clears only ff96/ff95. Neither branch writes ff84.
     */
    private void IniciagattcallbackDetenerBuzzer(){
        gattCallBackDetenerBuzzer= new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if(newState == BluetoothProfile.STATE_CONNECTED){
                    CONNECTION_STATUS = true;
                    gatt.discoverServices();
                    Log.e("Estado Gatt","Conectado");
                }
                else if(newState == BluetoothProfile.STATE_DISCONNECTED){
                    CONNECTION_STATUS = false;
                    gatt.close();
                    Log.e("Estado Gatt","Desconectado");
                    if (intentosConexion < 3) {
                        Log.e("Intentos Conexion", String.valueOf(intentosConexion));
                        gattDetenerBuzzer = scanresultParaReconexion.getDevice().connectGatt(contexto,false, gattCallBackDetenerBuzzer,BluetoothDevice.TRANSPORT_LE);
                        intentosConexion ++;
                    }
                }
                // Reports failure, but unlike the other flows it leaves CONNECTION_STATUS as the
                // state branch set it.
                if(status == BluetoothGatt.GATT_FAILURE){
                    Log.e("Error al conectar", "Unable to connect");
                    interfaz.PTLFinalizado(false);
                }

            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                List<BluetoothGattService> ListaServicios = new ArrayList<BluetoothGattService>(gatt.getServices());
                List<BluetoothGattCharacteristic> ListaCaracteristicas = new ArrayList<BluetoothGattCharacteristic>();

                for (int i=0;i<ListaServicios.size();i++){
                    if (ListaServicios.get(i).getUuid().toString().contains("")){ //UUID PARA EL SERVICIO
                        ListaCaracteristicas.addAll(ListaServicios.get(i).getCharacteristics());
                        for (int j=0;j<ListaCaracteristicas.size();j++){
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //UUID PARA LA CARACTERISTICA KEY
                                ff8b=ListaCaracteristicas.get(j);
                                ff8b.setValue(hexStringToByteArray("ff"));
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //UUID PARA LA CARACTERISTICA ID1
                                ff8a=ListaCaracteristicas.get(j);
                                ff8a.setValue(hexStringToByteArray(""));
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){//UUID PARA LA CARACTERISTICA KEY
                                ff95=ListaCaracteristicas.get(j);
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //UUID PARA LA CARACTERISTICA ID2
                                ff96=ListaCaracteristicas.get(j);
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //ACTIVA LOS LEDS
                                ff97=ListaCaracteristicas.get(j);
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //ACTIVA LOS LEDS
                                ff98=ListaCaracteristicas.get(j);
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //REPORTA ESTADO DE LOS LEDS
                                ff99=ListaCaracteristicas.get(j);
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //REPORTA ESTADO DE LOS LEDS
                                ff9a=ListaCaracteristicas.get(j);
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //REPORTA ESTADO DE LOS LEDS
                                ff60=ListaCaracteristicas.get(j);
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //REPORTA ESTADO DE LOS LEDS
                                ff61=ListaCaracteristicas.get(j);
                            }
                        }
                        break;
                    }
                }
                try{
                    gattDetenerBuzzer.writeCharacteristic(ff8b);
                }catch (Exception e){
                    Log.e("BUZZER","ERROR WRITE");
                }
                SERVICES_READ = true;
                if (RESTART_MODE){
                    RESTART_MODE = false;
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                Log.e("CARACT", String.valueOf(characteristic));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
               String modelo_del_beacon = Singleton.getInstance().getModeloBeacon();

                if(modelo_del_beacon.equals("")){
                    if (peering == PEERING.NOT_PAIR && characteristic == ff8b) {//To send the type of operation.
                        peering = PEERING.PAIR;
                        gattDetenerBuzzer.writeCharacteristic(ff8a);
                        return;
                    }
                    else if (peering == PEERING.PAIR && characteristic == ff8a) {//To send the type of operation.
                        ff98.setValue(hexStringToByteArray("01"));
                        gattDetenerBuzzer.writeCharacteristic(ff98);
                    }

                    if (peering == PEERING.PAIR && characteristic ==ff98){
                        ff97.setValue(hexStringToByteArray("00"));
                        gattDetenerBuzzer.writeCharacteristic(ff97);
                        return;
                    }
                    if (peering == PEERING.PAIR && characteristic ==ff97){
                        ff9a.setValue(hexStringToByteArray("01"));
                        gattDetenerBuzzer.writeCharacteristic(ff9a);
                        return;
                    }

                    if (peering == PEERING.PAIR && characteristic ==ff9a){
                        ff99.setValue(hexStringToByteArray("00"));
                        gattDetenerBuzzer.writeCharacteristic(ff99);
                        return;
                    }
                    if (peering == PEERING.PAIR && characteristic ==ff99){
                        ff96.setValue(hexStringToByteArray("01"));
                        gattDetenerBuzzer.writeCharacteristic(ff96);
                        return;
                    }
                    else if (peering == PEERING.PAIR && characteristic ==ff96){
                        ff95.setValue(hexStringToByteArray("00"));
                        gatt.writeCharacteristic(ff95);
                        return;
                    }
                    else if (peering == PEERING.PAIR && characteristic ==ff95){
                        gattDetenerBuzzer.disconnect();
                        gattDetenerBuzzer.close();
                    }
                }else if(modelo_del_beacon.equals("")||modelo_del_beacon.equals("")){
                    if (peering == PEERING.NOT_PAIR && characteristic == ff8b) {//To send the type of operation.
                        peering = PEERING.PAIR;
                        gattDetenerBuzzer.writeCharacteristic(ff8a);
                        return;
                    }
                    else if (peering == PEERING.PAIR && characteristic == ff8a) {//To send the type of operation.
                        ff96.setValue(hexStringToByteArray("01"));
                        gattDetenerBuzzer.writeCharacteristic(ff96);
                    }


                    if (peering == PEERING.PAIR && characteristic ==ff96){
                        ff95.setValue(hexStringToByteArray("00"));
                        gattDetenerBuzzer.writeCharacteristic(ff95);
                        return;
                    }
                    if (peering == PEERING.PAIR && characteristic ==ff95){
                        gattDetenerBuzzer.disconnect();
                        gattDetenerBuzzer.close();
                    }
                }
            }
        };
    }

    /**
     * Guardian callback. After discovery the chain is key ff8b, then ff8a, ff84, ff93, ffe1 = 03,
     * ffe2 = 05 and ffe3 = 0000. It then hides the loading view, calls desactivarGuardianImagen
     * and closes the connection.
     */
    public void IniciagattcallbackGuardian() {
        gattCallBackGuardian = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    CONNECTION_STATUS = true;
                    gatt.discoverServices();
                    Log.e("ActivarGuardian", "connected");
                }

                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    CONNECTION_STATUS = false;
                    gatt.close();
                    Log.e("ActivarGuardian", "desconnected");
                    if (intentosConexion < 2) {
                        Log.e("Intentos Conexion", String.valueOf(intentosConexion));
                        gattGuardian = scanresultParaReconexion.getDevice().connectGatt(contexto,false, gattCallBackGuardian,BluetoothDevice.TRANSPORT_LE);
                        intentosConexion++;
                    }
                }
                if (status == BluetoothGatt.GATT_FAILURE) {
                    CONNECTION_STATUS = false;
                    interfaz.PTLFinalizado(false);
                    Log.e("ActivarGuardian", String.valueOf(status));
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                List<BluetoothGattService> ListaServicios = new ArrayList<BluetoothGattService>(gatt.getServices());
                List<BluetoothGattCharacteristic> ListaCaracteristicas = new ArrayList<BluetoothGattCharacteristic>();

                for (int i = 0; i < ListaServicios.size(); i++) {
                    if (ListaServicios.get(i).getUuid().toString().contains("")) { //UUID PARA EL SERVICIO
                        ListaCaracteristicas.addAll(ListaServicios.get(i).getCharacteristics());
                        for (int j = 0; j < ListaCaracteristicas.size(); j++) {

                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //UUID PARA LA CARACTERISTICA KEY
                                ff8b = ListaCaracteristicas.get(j);
                                ff8b.setValue(hexStringToByteArray("ff"));

                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //UUID PARA LA CARACTERISTICA ID1
                                ff8a = ListaCaracteristicas.get(j);
                                ff8a.setValue(hexStringToByteArray(""));
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //UUID PARA LA CARACTERISTICA KEY
                                ff84 = ListaCaracteristicas.get(j);
                                ff84.setValue(hexStringToByteArray(""));
                            }

                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //UUID PARA LA CARACTERISTICA CIFRADO
                                ff93 = ListaCaracteristicas.get(j);
                            }

                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //UUID PARA LA CARACTERISTICA CIFRADO
                                ff94 = ListaCaracteristicas.get(j);
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //ACTIVA LOS LEDS
                                ffe1 = ListaCaracteristicas.get(j);
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //ACTIVA LOS LEDS
                                ffe2 = ListaCaracteristicas.get(j);
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //REPORTA ESTADO DE LOS LEDS
                                ffe3 = ListaCaracteristicas.get(j);
                            }

                        }
                        break;
                    }
                }
                try{
                    gattGuardian.writeCharacteristic(ff8b);

                }catch (Exception e){
                    Log.e("GUARDIAN", "ERROR CONEX");
                }

                SERVICES_READ = true;
                if (RESTART_MODE) {
                    RESTART_MODE = false;
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // These tests have neither else nor return, but each one compares against a
                // different field, so one confirmation starts one write.
                if (peering == PEERING.NOT_PAIR && characteristic == ff8b) {
                    peering = PEERING.PAIR;
                    gattGuardian.writeCharacteristic(ff8a);

                }
                if (peering == PEERING.PAIR && characteristic == ff8a) {
                    gattGuardian.writeCharacteristic(ff84);

                }
                if (peering == PEERING.PAIR && characteristic == ff84) {
                    ff93.setValue(hexStringToByteArray(""));
                    gattGuardian.writeCharacteristic(ff93);
                }
                if (peering == PEERING.PAIR && characteristic == ff93) {
                    ffe1.setValue(hexStringToByteArray("03"));
                    gattGuardian.writeCharacteristic(ffe1);
                }
                if (peering == PEERING.PAIR && characteristic == ffe1) {
                    ffe2.setValue(hexStringToByteArray("05"));
                    gattGuardian.writeCharacteristic(ffe2);
                }

                if (peering == PEERING.PAIR && characteristic == ffe2) {
                    // "0000" becomes two zero bytes {0x00, 0x00}.
                    ffe3.setValue(hexStringToByteArray("0000"));
                    gattGuardian.writeCharacteristic(ffe3);
                }
                if (peering == PEERING.PAIR && characteristic == ffe3) {

                    // These static screen calls run on the GATT callback thread, before the
                    // connection is closed.
                    ClientePantallaGuardian.ocultarCargaGuardian();
                    ClientePantallaGuardian.desactivarGuardianImagen(contexto);
                    gattGuardian.disconnect();
                    gattGuardian.close();


                }
            }

            // Reads six bytes of the notified value, so a value shorter than six bytes throws
            // ArrayIndexOutOfBoundsException inside the callback.
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

                // OBTENER LA LECTURA DE LOS SENSORES DEL DISPOSITIVO
                Log.e("VALOR", String.format("", characteristic.getValue()[0],
                characteristic.getValue()[1], characteristic.getValue()[2],
                        characteristic.getValue()[3], characteristic.getValue()[4],
                        characteristic.getValue()[5]));
            }
        };
    }

    /**
     * Replaces gattCallBackGuardian with a shorter chain: key ff8b, then ff8a, then ff84, then
     * ff93 = 000000 (three zero bytes). It then hides the loading view, calls
     * activarGuardianImagen and closes. Discovery here looks up only those four characteristics.
     */
    public void IniciagattcallbackDesactivarGuardian() {
        gattCallBackGuardian = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    CONNECTION_STATUS = true;
                    gatt.discoverServices();
                    Log.e("DesactivarGuardian", "connected");
                }

                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    CONNECTION_STATUS = false;
                    gatt.close();
                    Log.e("DesactivarGuardian", "desconnected");
                    if (intentosConexion < 2) {
                        Log.e("Intentos Conexion", String.valueOf(intentosConexion));
                        gattGuardian = scanresultParaReconexion.getDevice().connectGatt(contexto,false, gattCallBackGuardian,BluetoothDevice.TRANSPORT_LE);
                        intentosConexion++;
                    }
                }
                if (status == BluetoothGatt.GATT_FAILURE) {
                    CONNECTION_STATUS = false;
                    interfaz.PTLFinalizado(false);
                    Log.e("DesactivarGuardian", String.valueOf(status));
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                List<BluetoothGattService> ListaServicios = new ArrayList<BluetoothGattService>(gatt.getServices());
                List<BluetoothGattCharacteristic> ListaCaracteristicas = new ArrayList<BluetoothGattCharacteristic>();

                for (int i = 0; i < ListaServicios.size(); i++) {
                    if (ListaServicios.get(i).getUuid().toString().contains("")) { //UUID PARA EL SERVICIO
                        ListaCaracteristicas.addAll(ListaServicios.get(i).getCharacteristics());
                        for (int j = 0; j < ListaCaracteristicas.size(); j++) {

                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //UUID PARA LA CARACTERISTICA KEY
                                ff8b = ListaCaracteristicas.get(j);
                                ff8b.setValue(hexStringToByteArray("ff"));

                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //UUID PARA LA CARACTERISTICA ID1
                                ff8a = ListaCaracteristicas.get(j);
                                ff8a.setValue(hexStringToByteArray(""));
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //UUID PARA LA CARACTERISTICA KEY
                                ff84 = ListaCaracteristicas.get(j);
                                ff84.setValue(hexStringToByteArray(""));
                            }

                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //UUID PARA LA CARACTERISTICA CIFRADO
                                ff93 = ListaCaracteristicas.get(j);
                            }

                        }
                        break;
                    }
                }
                try{
                    gattGuardian.writeCharacteristic(ff8b);

                }catch (Exception e){
                    Log.e("GUARDIAN", "ERROR CONEX");
                }

                SERVICES_READ = true;
                if (RESTART_MODE) {
                    RESTART_MODE = false;
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (peering == PEERING.NOT_PAIR && characteristic == ff8b) {
                    peering = PEERING.PAIR;
                    gattGuardian.writeCharacteristic(ff8a);

                }
                if (peering == PEERING.PAIR && characteristic == ff8a) {
                    gattGuardian.writeCharacteristic(ff84);

                }
                if (peering == PEERING.PAIR && characteristic == ff84) {
                    ff93.setValue(hexStringToByteArray("000000"));
                    gattGuardian.writeCharacteristic(ff93);
                }
                if (peering == PEERING.PAIR && characteristic == ff93) {

                    ClientePantallaGuardian.ocultarCargaGuardian();
                    ClientePantallaGuardian.activarGuardianImagen(contexto);
                    gattGuardian.disconnect();
                    gattGuardian.close();

                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            }
        };
    }


    /**
     * Temperature start callback: key ff8b, then ff8a, then ff91 = FF. After that it reads ff92
     * repeatedly until ClientePantallaTemperatura.cerrarConexionTemperatura is set.
     */
    public void IniciagattcallbackActivarTemperatura(){
        gattCallBackTemperatura = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

                if (newState == BluetoothProfile.STATE_CONNECTED){
                    CONNECTION_STATUS = true;
                    gatt.discoverServices();
                    Log.e("ActivaTemperatura", "connected");
                }else if(newState == BluetoothProfile.STATE_DISCONNECTED){
                    CONNECTION_STATUS = false;
                    gatt.close();
                    Log.e("ActivaTemperatura", "disconnected");
                    if (intentosConexion <2){
                        Log.e("Intentos Conexion", String.valueOf(intentosConexion));
                        gattTemperatura = scanresultParaReconexion.getDevice().connectGatt(contexto,false, gattCallBackTemperatura, BluetoothDevice.TRANSPORT_LE);
                        intentosConexion++;
                    }
                }
                if (status == BluetoothGatt.GATT_FAILURE) {
                    CONNECTION_STATUS = false;
                    interfaz.PTLFinalizado(false);
                    Log.e("ActivaTemperatura", String.valueOf(status));
                }

                // Runs on every state change, including connect, disconnect and failure, not only
                // on errors.
                ClientePantallaTemperatura.stopAnim();

            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
                List<BluetoothGattService> ListaServicios = new ArrayList<BluetoothGattService>(gatt.getServices());
                List<BluetoothGattCharacteristic> ListaCaracteristicas = new ArrayList<BluetoothGattCharacteristic>();

                for (int i=0;i<ListaServicios.size();i++){
                    if (ListaServicios.get(i).getUuid().toString().contains("")){ //UUID DEL SERVICIO

                            ListaCaracteristicas.addAll(ListaServicios.get(i).getCharacteristics());
                            for (int j=0;j<ListaCaracteristicas.size();j++){
                                if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //UUID KEY
                                    ff8b = ListaCaracteristicas.get(j);
                                    ff8b.setValue(hexStringToByteArray("ff"));
                                }
                                if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //UUID ID
                                    ff8a = ListaCaracteristicas.get(j);
                                    ff8a.setValue(hexStringToByteArray(""));
                                }

                                if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){
                                    ff91 = ListaCaracteristicas.get(j);
                                }
                                if (ListaCaracteristicas.get(j).getUuid().toString().contains("")){ //UUID CARACTERISTICA QUE PROPORCIONA LA TEMPERATURA ACTUAL
                                    ff92 = ListaCaracteristicas.get(j);
                                }

                            }
                        break;
                    }
                }
                // Starts the key write through gattTemperatura; an exception is only logged, and
                // then no further step follows.
                try{
                    gattTemperatura.writeCharacteristic(ff8b);
                }catch (Exception e){
                    Log.e("TEMPERATURA", "ERROR CONEX");
                }

                SERVICES_READ= true;
                if (RESTART_MODE){
                    RESTART_MODE = false;
                }
            }

            @Override
            public void onCharacteristicRead(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
               // Each result is shown as Arrays.toString of the raw bytes, so {25, -3} gives "[25,
               // -3]". The next read is queued at once, which keeps the values streaming.
               if (characteristic == ff92 ){
                   ClientePantallaTemperatura.leeTemperatura(Arrays.toString(characteristic.getValue()));
                   gattTemperatura.readCharacteristic(ff92);
                   // The flag is static and cleared here, so one request ends one loop. It is
                   // checked only when a read completes, after the next read has already been
                   // queued.
                   if(ClientePantallaTemperatura.cerrarConexionTemperatura){
                       ClientePantallaTemperatura.cerrarConexionTemperatura = false;
                       // desconecta el dispositivo.
                       gattTemperatura.disconnect();
                       gattTemperatura.close();
                   }
               }else {
                   Log.e("NO CHAR", "");
               }

            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (peering == PEERING.NOT_PAIR && characteristic == ff8b){
                    peering = PEERING.PAIR;
                    gattTemperatura.writeCharacteristic(ff8a);
                }
                if (peering == PEERING.PAIR && characteristic == ff8a){
                    ff91.setValue(hexStringToByteArray("ff"));
                    gattTemperatura.writeCharacteristic(ff91);
                }
                // The ff91 confirmation starts the first read, and onCharacteristicRead keeps the
                // loop going from then on.
                if (peering == PEERING.PAIR && characteristic == ff91){
                    gattTemperatura.readCharacteristic(ff92);

                }

            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            }
        };
    }

    /**
     * Temperature stop callback: key ff8b, then ff8a, then ff91 = 00, the characteristic the start
     * flow sets to FF, then it closes. Read results are ignored here.
     */
    public void IniciagattcallbackDesactivarTemperatura(){
        gattCallBackTemperatura = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

                if (newState == BluetoothProfile.STATE_CONNECTED){
                    CONNECTION_STATUS = true;
                    gatt.discoverServices();
                    Log.e("DesactivarTemperatura", "connected");
                }else if(newState == BluetoothProfile.STATE_DISCONNECTED){
                    CONNECTION_STATUS = false;
                    gatt.close();
                    Log.e("DesactivarTemperatura", "disconnected");
                    if (intentosConexion <2){
                        Log.e("Intentos Conexion", String.valueOf(intentosConexion));
                        gattTemperatura = scanresultParaReconexion.getDevice().connectGatt(contexto,false, gattCallBackTemperatura, BluetoothDevice.TRANSPORT_LE);
                        intentosConexion++;
                    }
                }
                if (status == BluetoothGatt.GATT_FAILURE) {
                    CONNECTION_STATUS = false;
                    interfaz.PTLFinalizado(false);
                    Log.e("DesactivarTemperatura", String.valueOf(status));
                }
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
                List<BluetoothGattService> ListaServicios = new ArrayList<BluetoothGattService>(gatt.getServices());
                List<BluetoothGattCharacteristic> ListaCaracteristicas = new ArrayList<BluetoothGattCharacteristic>();

                for (int i = 0; i < ListaServicios.size(); i++) {
                    if (ListaServicios.get(i).getUuid().toString().contains("")) { //UUID DEL SERVICIO

                        ListaCaracteristicas.addAll(ListaServicios.get(i).getCharacteristics());
                        for (int j = 0; j < ListaCaracteristicas.size(); j++) {
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //UUID KEY
                                ff8b = ListaCaracteristicas.get(j);
                                ff8b.setValue(hexStringToByteArray("ff"));
                            }
                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) { //UUID ID
                                ff8a = ListaCaracteristicas.get(j);
                                ff8a.setValue(hexStringToByteArray(""));
                            }

                            if (ListaCaracteristicas.get(j).getUuid().toString().contains("")) {
                                ff91 = ListaCaracteristicas.get(j);
                            }

                        }
                        break;
                    }
                }
                try{
                    gattTemperatura.writeCharacteristic(ff8b);
                }catch (Exception e){
                    Log.e("TEMPERATURA", "ERROR CONEX");
                }

                SERVICES_READ = true;
                if (RESTART_MODE) {
                    RESTART_MODE = false;
                }
            }

            @Override
            public void onCharacteristicRead(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {


            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (peering == PEERING.NOT_PAIR && characteristic == ff8b) {
                    peering = PEERING.PAIR;
                    gattTemperatura.writeCharacteristic(ff8a);
                }
                if (peering == PEERING.PAIR && characteristic == ff8a) {
                    ff91.setValue(hexStringToByteArray("00"));
                    gattTemperatura.writeCharacteristic(ff91);
                }
                // The last confirmation closes the connection without notifying the interface or
                // the screen.
                if (peering == PEERING.PAIR && characteristic == ff91) {
                    //desconectar el dispositivo y cerrar la conexión
                    gattTemperatura.disconnect();
                    gattTemperatura.close();
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            }
        };
    }

    /**
     * Watches the pick-to-light device after its write chain. For advertisements from resultPTL's
     * address it copies bytes 9 to 24 of the raw record; copyOfRange pads with zeros past the
     * record's end. When those 16 bytes equal the array they are compared with, it stops the scan,
     * clears escaneando and reports PTLFinalizado(true). Other devices are ignored, and without a
     * match the scan runs until CierraConexiones.
     */
    public void set_scan_callback(){
        scan_callback =  new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                byte[] manufacturerData = result.getScanRecord().getBytes();

                if (result.getDevice().getAddress().equals(resultPTL.getDevice().getAddress())) {
                    byte[] ConfigurationData = Arrays.copyOfRange(manufacturerData,9 ,25);
                    if(Arrays.equals(ConfigurationData, new byte[]{})) {
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(scan_callback);
                        escaneando = false;
                        interfaz.PTLFinalizado(true);
                    }
                }
            }
        };
    }

    private enum PEERING {
        PAIR, GOING, NOT_PAIR
    }
}
