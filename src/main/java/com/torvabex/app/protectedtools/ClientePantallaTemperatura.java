package com.torvabex.app.protectedtools;

import android.bluetooth.le.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.LecturaBeacon;
import com.torvabex.app.protectedtools.Clases.Singleton;

import java.util.ArrayList;

/**
 * Pantalla de temperatura de un beacon ("mac_pasada" = UUID_major): busca el beacon entre los
 * escaneados, activa su lectura de temperatura y muestra cada lectura que llega.
 */
public class ClientePantallaTemperatura extends AppCompatActivity implements InterfazLecturaBeacon {

    /**
     * LecturaBeacon lo lee tras cada lectura: a true cierra la conexión de temperatura.
     */
    public static boolean cerrarConexionTemperatura = false;

    /**
     * Estáticas para que LecturaBeacon las actualice sin instancia, como en ClientePantallaGuardian.
     */
    private static TextView tvTemperatura;
    private static ProgressBar pbEsperandoTemperatura;

    private TextView tvNombreBle, tvModeloBle;
    private Bundle extra_received;
    private LecturaBeacon lector;
    private ScanResult scanResultDispositivoEncontrado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_pantalla_temperatura);

        tvNombreBle = findViewById(R.id.tvNombreBLETemperatura);
        tvModeloBle = findViewById(R.id.tvModeloBLETemperatura);
        tvTemperatura = findViewById(R.id.tvTemperatura);
        // Each new screen overwrites these static views, so readings always go to the latest
        // screen.
        pbEsperandoTemperatura = findViewById(R.id.pbEsperandoTemperatura);

        extra_received = getIntent().getExtras();
        tvNombreBle.setText((String) extra_received.get("nombre_pasado"));
        tvModeloBle.setText((String) extra_received.get("modelobeacon_pasado"));

        // The flag is static, and the previous screen's onDestroy left it true. Without this
        // reset, the new connection would close after its first reading.
        cerrarConexionTemperatura = false;
        lector = new LecturaBeacon(this);
        lector.setInterfaz(this);

        // Busca el beacon pulsado entre los escaneados por el servicio, del último al primero.
        ArrayList<ScanResult> auxLi = Singleton.getInstance().getBeaconEscaneados();
        // Walking backwards means the last matching entry wins when the same beacon appears more
        // than once. The break keeps it to a single activation.
        for (int i = auxLi.size() - 1; i >= 0; i--) {
            // The key is UUID + "_" + major; for example, UUID "ABC" with major 7 gives "ABC_7".
            // It must be built the same way as the "mac_pasada" extra.
            String mac = BeaconUtils.getUUID(auxLi.get(i).getScanRecord().getBytes()) + "_" + BeaconUtils.getMajor(auxLi.get(i).getScanRecord().getBytes());
            if (mac.equals(extra_received.get("mac_pasada"))) {
                scanResultDispositivoEncontrado = auxLi.get(i);
                lector.activarTemperatura(scanResultDispositivoEncontrado);
                break;
            }
        }
        // When nothing matches, the spinner is hidden so the screen does not wait for a reading
        // that cannot come.
        if (scanResultDispositivoEncontrado == null) {
            pbEsperandoTemperatura.setVisibility(View.GONE);
            Toast.makeText(this, getResources().getString(R.string.cli_beacon_no_encontrado), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Al salir se cierra la conexión de lectura y se apaga la temperatura del beacon.
        cerrarConexionTemperatura = true;
        // Deactivation goes only to a beacon that was activated above.
        if (scanResultDispositivoEncontrado != null) {
            lector.desactivarTemperatura(scanResultDispositivoEncontrado);
        }
        super.onDestroy();
    }

    /**
     * Llamado desde el callback GATT: muestra la lectura y la guarda en Singleton.
     */
    public static void leeTemperatura(final String temperatura) {
        // The value is stored at once, before the view update that waits for the main thread.
        Singleton.getInstance().setTemperaturaHumedadJuntas(temperatura);
        // GATT callbacks do not run on the main thread, so the view is touched only through a
        // main-looper post.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                tvTemperatura.setText(temperatura);
            }
        });
    }

    /**
     * Llamado desde el callback GATT en cada cambio de conexión: para la animación de espera.
     */
    public static void stopAnim() {
        // Posted to the main looper for the same reason as leeTemperatura.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pbEsperandoTemperatura.setVisibility(View.GONE);
            }
        });
    }

    /**
     * This screen does not use the remaining callbacks of InterfazLecturaBeacon.
     */
    @Override
    public void NombreCambiado(boolean cambiado) {}

    @Override
    public void PTLFinalizado(boolean finalizado) {}

    @Override
    public void NivelBateriaMac(String bateria) {}
}
