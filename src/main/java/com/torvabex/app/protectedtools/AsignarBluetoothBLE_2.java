/*
 * Pairs one scanned BLE beacon with the signed-in client's account, in three steps driven by
 * callbacks. onCreate takes the ScanResult passed in the "Device" extra and hands it to a
 * LecturaBeacon reader. When PTLFinalizado reports success, the name form is enabled. Pressing
 * accept asks the reader to rename the device, and a successful NombreCambiado starts
 * AsyncAsignaTagBLE, which POSTs the beacon key, MAC, client ID and name to the server. Only a
 * reply body of exactly "true" switches the screen to its finished state. The reader's connections
 * are closed in onDestroy.
 */
package com.torvabex.app.protectedtools;

import android.app.ProgressDialog;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.torvabex.app.protectedtools.Clases.GetLocalizacionActual;
import com.torvabex.app.protectedtools.Clases.LecturaBeacon;
import com.torvabex.app.protectedtools.Clases.Singleton;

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

public class AsignarBluetoothBLE_2 extends AppCompatActivity implements InterfazLecturaBeacon {
    private LecturaBeacon lector;
    /**
     * Device being assigned, taken from the launching intent; the beacon key, the MAC and every
     * reader call come from it, so it must be present for the whole life of the screen.
     */
    private ScanResult scanresult;
    private Animation animSemiFadeOut, animFadeIn, animFaeInOutBleAgregado;
    private Intent intent_received;
    private Bundle extra_received;
    private TextView Titulo, TituloGrande;
    private ProgressDialog pdLoading;
    private EditText TextNombre;
    private Button BtnAceptar, btcancelar, BtnSalir;
    private RelativeLayout Contenedor;
    private CardView cvContenedor;

    /**
     * On success the faint form becomes fully opaque, is enabled and fades in. On failure the form
     * stays disabled and only a toast is shown, so the user's only way forward is cancel.
     */
    @Override
    public void PTLFinalizado(boolean correcto) {
        if (correcto) {
            Titulo.setAlpha(0.1f);
            habilitarCardView();
            cvContenedor.setAlpha(1f);
            animFadeIn.reset();
            cvContenedor.clearAnimation();
            cvContenedor.startAnimation(animFadeIn);
        } else {
            Toast.makeText(AsignarBluetoothBLE_2.this, getResources().getString(R.string.ha_ocurrido_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void NombreCambiado(boolean correcto) {
        // The name is read from the field again here rather than saved when accept was pressed, so
        // the server gets whatever the field holds when the callback arrives.
        if (correcto) {
            AsignaTagBLE(TextNombre.getText().toString());
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_no_pudo_cambiar_nombre), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void NivelBateriaMac(String bateria) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_ble_2);
        btcancelar = findViewById(R.id.BtnCancelar);
        Contenedor = findViewById(R.id.Contenedor);
        cvContenedor = findViewById(R.id.cvContenedor);
        // The form starts faint and, through deshabilitarCardView below, disabled;
        // PTLFinalizado(true) is the only code here that enables it.
        cvContenedor.setAlpha(0.1f);
        TituloGrande = findViewById(R.id.Titulo);
        Titulo = findViewById(R.id.Mensaje1);
        TextNombre = findViewById(R.id.TextNombre);
        BtnAceptar = findViewById(R.id.BtnAceptar);
        BtnSalir = findViewById(R.id.BtnSalir);
        // The exit button stays hidden and inert until onPostExecute gets "true"; until then
        // cancel is the way back to the menu.
        BtnSalir.setAlpha(0.1f);
        BtnSalir.setEnabled(false);
        intent_received = getIntent();
        extra_received = intent_received.getExtras();
        // If the extra is missing or is not a ScanResult, onCreate fails here, because every later
        // step needs the device.
        scanresult = (ScanResult) extra_received.get("Device");
        pdLoading = new ProgressDialog(this);
        lector = new LecturaBeacon(this);
        lector.picktolight(scanresult);
        lector.setInterfaz(this);


        animSemiFadeOut = AnimationUtils.loadAnimation(this, R.anim.semifadeout);
        animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
        animFaeInOutBleAgregado = AnimationUtils.loadAnimation(this, R.anim.fadeinout_bleagregado);
        deshabilitarCardView();

        btcancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AsignarBluetoothBLE_2.this, ClienteMenuPrincipal.class);

                // Finishing this screen triggers onDestroy, which closes the reader's connections
                // before the menu opens.
                finish();
                startActivity(intent);
            }
        });

        BtnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AsignarBluetoothBLE_2.this, ClienteMenuPrincipal.class);

                finish();
                startActivity(intent);
            }
        });

        BtnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name, or one equal to the literal checked here, is rejected with a
                // toast and never reaches the device.
                if (!TextNombre.getText().toString().isEmpty() && !TextNombre.getText().toString().equals("inthesk")) {
                    pdLoading.setMessage(getResources().getString(R.string.guardando_datos));
                    pdLoading.setCancelable(false);
                    pdLoading.show();
                    // The dialog is dismissed after 30000 ms even if no rename callback or server
                    // reply has arrived. Otherwise a failure that never calls back would leave the
                    // non-cancelable dialog blocking the screen.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            pdLoading.dismiss();
                        }
                    }, 30000);
                    // The result comes back through NombreCambiado, which on success chains into
                    // the server assignment.
                    lector.CambiaNombre(scanresult, TextNombre.getText().toString(), AsignarBluetoothBLE_2.this);
                } else {
                    Toast.makeText(AsignarBluetoothBLE_2.this, getResources().getString(R.string.nombre_ble_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        /*Funcion para que al tocar fuera del EditText se oculte teclado*/
        findViewById(R.id.relativeLayout).setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // getCurrentFocus() returns null when no view has focus; the empty catch
                    // absorbs that case. Returning true consumes every touch on the layout.
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                } catch (Exception e) {
                }

                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Called before super so the reader releases its connections while the activity is still
        // being torn down.
        lector.CierraConexiones();
        super.onDestroy();
    }

    private void deshabilitarCardView() {
        TextNombre.setEnabled(false);
        BtnAceptar.setEnabled(false);
    }

    private void habilitarCardView() {
        TextNombre.setEnabled(true);
        BtnAceptar.setEnabled(true);
    }

    private void AsignaTagBLE(String TextoNombre) {
        // Beacon key is the UUID and the decimal major joined by "_". For example, major bytes
        // 0x01 0x04 give "<UUID>_260". The same key is built again in onPostExecute.
        String MajorMajor = BeaconUtils.getUUID(scanresult.getScanRecord().getBytes()) + "_" + BeaconUtils.getMajor(scanresult.getScanRecord().getBytes());
        String MAC = scanresult.getDevice().getAddress();
        String IDCliente = String.valueOf(Singleton.getInstance().getID_Usuario());
        new AsyncAsignaTagBLE().execute(MajorMajor, MAC, IDCliente, TextoNombre);
    }

    /**
     * Returns the server body on HTTP 200, "unsuccessful" on any other status, or an exception's
     * text on failure; onPostExecute tells these apart only by comparing the string with "true".
     */
    private class AsyncAsignaTagBLE extends AsyncTask<String, String, String> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            //Le enviamos el ID del tag y el ID del cliente para añadir el tag a su cuenta
            try {
                url = new URL(Singleton.getInstance().getURL() + "AsignarTag_BLE.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }

            try {
                conn = (HttpURLConnection) url.openConnection();
                // Read timeout is 15 s and connect timeout is 10 s; a timeout surfaces as an
                // IOException, which the catch blocks return as text.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                Log.e("Asignando", strings[0]); // ID_Tag
                Log.e("Asignando", strings[1]); // MAC Tag
                Log.e("Asignando", strings[2]); // ID Cliente
                Log.e("Asignando", strings[3]); // Textobox
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Built as a form-encoded query string, for example
                // ID_Tag=...&MAC_Tag=...&ID_Cliente=...&Nombre=..., with values percent-encoded,
                // and written as the POST body.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ID_Tag", strings[0]
                        )
                        .appendQueryParameter("MAC_Tag", strings[1]
                        )
                        .appendQueryParameter("ID_Cliente", strings[2]
                        )
                        .appendQueryParameter("Nombre", strings[3]
                        );
                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // getOutputStream() has already opened the connection, so the body is written
                // before this call.
                conn.connect();
            } catch (IOException e1) {
                e1.printStackTrace();
                // The request failed before a response, so the connection is released here; the
                // finally below covers only the response stage.
                if (conn != null) conn.disconnect();
                return e1.toString();
            }

            try {
                int response_code = conn.getResponseCode();

                if (response_code == HttpURLConnection.HTTP_OK) {
                    Log.e("Peticion", "recibida por el servidor");
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                    StringBuilder result = new StringBuilder();
                    String line;

                    // Lines are joined with no separator, so a body of "true" plus a trailing
                    // newline still compares equal to "true".
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                        Log.e("Respuestas", line);
                    }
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

        @Override
        protected void onPostExecute(String result) {
            pdLoading.dismiss();
            Log.e("Resultado", result);
            // Any other result, including "unsuccessful" or exception text, only shows the generic
            // error toast; the form stays as it was, so the user can retry.
            if (result.equals("true")) {
                // Built with the same UUID_major key that was posted as ID_Tag.
                GetLocalizacionActual geolocalizador = new GetLocalizacionActual(BeaconUtils.getUUID(scanresult.getScanRecord().getBytes()) + "_" + BeaconUtils.getMajor(scanresult.getScanRecord().getBytes()), AsignarBluetoothBLE_2.this);

                deshabilitarCardView();

                animSemiFadeOut.reset();
                cvContenedor.clearAnimation();
                cvContenedor.startAnimation(animSemiFadeOut);

                animFaeInOutBleAgregado.reset();
                TituloGrande.clearAnimation();
                TituloGrande.startAnimation(animFaeInOutBleAgregado);
                TituloGrande.setText(R.string.Subtitulo5);

                // Cancel is hidden and disabled while exit is faded in; both lead to the menu, but
                // only exit marks a completed assignment.
                btcancelar.setAlpha(0);
                btcancelar.setEnabled(false);

                BtnSalir.setAlpha(1);
                animFadeIn.reset();
                BtnSalir.clearAnimation();
                BtnSalir.startAnimation(animFadeIn);
                BtnSalir.setEnabled(true);

            } else {
                Toast.makeText(AsignarBluetoothBLE_2.this, getResources().getString(R.string.ha_ocurrido_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
