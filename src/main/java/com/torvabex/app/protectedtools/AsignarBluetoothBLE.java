/*
 * Scans for nearby beacons through LecturaBeacon, waits on the main thread for the reader's scan
 * time, then fills the list with one row per result. A tap on a row hands the matching ScanResult
 * to AsignarBluetoothBLE_2 and closes this screen. The rows and resultados come from the same
 * snapshot, so the row at position i is result i.
 */
package com.torvabex.app.protectedtools;

import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.LecturaBeacon;

import java.util.ArrayList;

/**
 * Paso 1 de añadir un tag: escanea los beacons cercanos, los lista (nombre, MAC, RSSI) y pasa el
 * elegido a AsignarBluetoothBLE_2 como extra "Device".
 */
public class AsignarBluetoothBLE extends AppCompatActivity {
    private LecturaBeacon lector;
    private ListView lvBeaconsEncontrados;
    private ArrayList<ScanResult> resultados = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asignar_bluetooth_ble);
        lvBeaconsEncontrados = findViewById(R.id.lvBeaconsEncontrados);

        lector = new LecturaBeacon(this);
        lector.IniciaEscaneoParaRegistrar();

        // Cuando termina el tiempo de escaneo se listan los beacons encontrados.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A copy is taken once here, because the rows built below and the click handler
                // both index into this same list.
                resultados = new ArrayList<>(lector.GetListaResultados());
                ArrayList<String> filas = new ArrayList<>();
                for (ScanResult r : resultados) {
                    // Each row has three lines: the advertised name, the MAC address and the
                    // signal strength in dBm.
                    filas.add(r.getScanRecord().getDeviceName() + "\n" + r.getDevice().getAddress() + "\nRSSI: " + r.getRssi());
                }
                lvBeaconsEncontrados.setAdapter(new ArrayAdapter<>(AsignarBluetoothBLE.this, android.R.layout.simple_list_item_1, filas));
            }
        }, lector.GetTiempoLectura());

        lvBeaconsEncontrados.setOnItemClickListener((adapterView, view, i, l) -> {
            Intent intent = new Intent(AsignarBluetoothBLE.this, AsignarBluetoothBLE_2.class);
            // ScanResult is Parcelable, so the whole result travels in the Intent.
            intent.putExtra("Device", resultados.get(i));
            finish();
            startActivity(intent);
        });
    }

    @Override
    protected void onDestroy() {
        // The reader gets to close its connections whenever the screen goes away, whether or not a
        // beacon was picked.
        lector.CierraConexiones();
        super.onDestroy();
    }
}
