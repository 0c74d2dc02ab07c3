package com.torvabex.app.protectedtools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Animation.BoomEnum;
import com.torvabex.app.protectedtools.BoomButtons.BoomButton;
import com.torvabex.app.protectedtools.BoomButtons.ButtonPlaceEnum;
import com.torvabex.app.protectedtools.BoomButtons.TextOutsideCircleButton;
import com.torvabex.app.protectedtools.Clases.CustomAdapterTagsCliente;
import com.torvabex.app.protectedtools.Clases.ServicioLecturaBluetooth;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Cliente;
import com.torvabex.app.protectedtools.Piece.PiecePlaceEnum;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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

/**
 * Client home: the client boom menu, the client's tags (refreshed from the live scan by the
 * Bluetooth service through updateListView) and the way to ComoEmpezar. It starts the scan service
 * and binds it to MainActivity.mService.
 */
public class ClienteMenuPrincipal extends AppCompatActivity {
    // The live screen, so the static updateListView can reach it; null while no home is alive.
    private static ClienteMenuPrincipal instancia;

    private BoomMenuButton bmb;
    private ListView listviewTagsCliente;
    private CustomAdapterTagsCliente cus_tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_menu_principal);
        instancia = this;

        listviewTagsCliente = findViewById(R.id.listviewTagsCliente);
        Button btnComoEmpezar = findViewById(R.id.btnComoEmpezar);

        bmb = findViewById(R.id.bmb);
        bmb.setBoomEnum(BoomEnum.RANDOM);
        bmb.setButtonHorizontalMargin(100);
        bmb.setButtonVerticalMargin(100);
        bmb.setDimColor(Color.parseColor("#99000000"));
        bmb.setShowDuration(800);
        bmb.setHideDuration(600);
        bmb.setDelay(100);
        bmb.setFrames(120);
        bmb.setUse3DTransformAnimation(true);
        // The six entries of the client menu, in the order changeBoomButton handles them.
        bmb.setPiecePlaceEnum(PiecePlaceEnum.DOT_6_2);
        bmb.setButtonPlaceEnum(ButtonPlaceEnum.SC_6_2);
        int[] textos = {R.string.bmb_menu_principal, R.string.bmb_perfil, R.string.bmb_tags, R.string.bmb_historial, R.string.bmb_distribuidores, R.string.bmb_chat};
        int[] colores = {R.color.colorPrimerBoton, R.color.colorSegundoBoton, R.color.colorTercerBoton, R.color.colorCuartoBoton, R.color.colorSeptimoBoton, R.color.colorOctavoBoton};
        int[] imagenes = {R.drawable.home, R.drawable.perfil, R.drawable.tag, R.drawable.alarma_boton, R.drawable.distribuidores, R.drawable.chat};
        for (int i = 0; i < bmb.getPiecePlaceEnum().pieceNumber(); i++) {
            bmb.addBuilder(new TextOutsideCircleButton.Builder()
                    .normalText(getResources().getString(textos[i]))
                    .textSize(20)
                    .textHeight(75)
                    .rotateImage(true)
                    .normalColorRes(colores[i])
                    .normalImageRes(imagenes[i]));
        }
        bmb.setOnBoomListener(new OnBoomListenerAdapter() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                super.onClicked(index, boomButton);
                changeBoomButton(index);
            }
        });

        btnComoEmpezar.setOnClickListener(v -> {
            Intent intent = new Intent(ClienteMenuPrincipal.this, ComoEmpezar.class);
            finish();
            startActivity(intent);
        });

        //Arranca el servicio de lectura Bluetooth y lo bindea; MainActivity.mService lo guarda.
        Intent servicio = new Intent(getApplicationContext(), ServicioLecturaBluetooth.class);
        getApplicationContext().startService(servicio);
        getApplicationContext().bindService(servicio, MainActivity.mServiceConnection, Context.BIND_AUTO_CREATE);

        //Carga los TAGs del cliente
        new AsyncConsulta(this, "Tags_Cliente.php", "ID") {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                ArrayList<TAG_Cliente> tags = new ArrayList<>();
                try {
                    tags = new Gson().fromJson(result, new TypeToken<ArrayList<TAG_Cliente>>() {}.getType());
                } catch (Exception e) {
                    Toast.makeText(ClienteMenuPrincipal.this, getResources().getString(R.string.no_ha_cargado_datos), Toast.LENGTH_LONG).show();
                }
                cus_tags = new CustomAdapterTagsCliente(ClienteMenuPrincipal.this, tags);
                listviewTagsCliente.setAdapter(cus_tags);
            }
        }.execute(Singleton.getInstance().getID_Usuario().toString());
    }

    @Override
    protected void onDestroy() {
        if (instancia == this) {
            instancia = null;
        }
        super.onDestroy();
    }

    /**
     * Redraws the tag list with the last scan (alarm dot, in-range border). Does nothing when no
     * home is alive or its tags have not arrived yet.
     */
    public static void updateListView() {
        if (instancia != null && instancia.cus_tags != null) {
            instancia.cus_tags.notifyDataSetChanged();
        }
    }

    //Cambia el activity mostrado al correspondiente al botón pulsado del BoomMenu (mismo orden que MensajesPantalla)
    private void changeBoomButton(int index) {
        if (index == 0) {
            Intent newIntent = new Intent(this, ClienteMenuPrincipal.class);
            finish();
            startActivity(newIntent);
        } else if (index == 1) {
            Intent newIntent = new Intent(this, ClientePantallaPerfil.class);
            finish();
            startActivity(newIntent);
        } else if (index == 2) {
            Intent newIntent = new Intent(this, ClientePantallaTags.class);
            finish();
            startActivity(newIntent);
        } else if (index == 3) {
            Intent newIntent = new Intent(this, ClientePantallaHistorial.class);
            finish();
            startActivity(newIntent);
        } else if (index == 4) {
            bmb.setAutoHide(true);
            Intent intent = new Intent(this, Distribuidores.class);
            startActivity(intent);
        } else if (index == 5) {
            Intent newIntent = new Intent(this, MensajesPantalla.class);
            finish();
            startActivity(newIntent);
        }
    }

    /**
     * POSTs form fields (campos[i] = params[i]) to a backend script and hands the body to
     * onPostExecute: the server's text on HTTP 200, "unsuccessful" for another status, "exception"
     * on an URL or I/O error. Shared by the client screens that load or save their data.
     */
    static class AsyncConsulta extends AsyncTask<String, String, String> {
        ProgressDialog pdLoading;
        HttpURLConnection conn;
        URL url = null;
        private final String script;
        private final String[] campos;

        AsyncConsulta(Activity activity, String script, String... campos) {
            pdLoading = new ProgressDialog(activity);
            pdLoading.setMessage(activity.getResources().getString(R.string.obteniendo_datos));
            pdLoading.setCancelable(false);
            this.script = script;
            this.campos = campos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Enter URL address where your php file resides
                url = new URL(Singleton.getInstance().getURL() + script);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                // Setup HttpURLConnection class to send and receive data from php
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                // setDoInput and setDoOutput method depict handling of both send and receive
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Append parameters to URL
                Uri.Builder builder = new Uri.Builder();
                for (int i = 0; i < campos.length; i++) {
                    builder.appendQueryParameter(campos[i], params[i]);
                }
                String query = builder.build().getEncodedQuery();

                // Open connection for sending data
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();

            } catch (IOException e1) {
                e1.printStackTrace();
                return "exception";
            }
            try {
                int response_code = conn.getResponseCode();
                // Check if successful connection made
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
            //this method will be running on UI thread
            pdLoading.dismiss();
        }
    }
}
