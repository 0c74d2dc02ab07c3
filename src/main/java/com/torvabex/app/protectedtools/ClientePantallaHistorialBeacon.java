package com.torvabex.app.protectedtools;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.CustomAdapterTagsHistorialTagPulsado;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Historial;
import com.google.android.material.snackbar.Snackbar;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the history of the tag stored in Singleton as the pressed tag, loaded from the server once
 * in onCreate and shown newest-last in the list.
 */
public class ClientePantallaHistorialBeacon extends AppCompatActivity {
    private ListView listviewHistorialTagClientePulsado;
    private String ID_Encontrado_Tag;
    private TextView tvIDTagHistorial;
    private View contextView;
    private AnimationDrawable animationDrawable;
    private CustomAdapterTagsHistorialTagPulsado cus_historial_cliente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_dialog_tag_cliente_historial);
        contextView = findViewById(android.R.id.content);
        tvIDTagHistorial = findViewById(R.id.tv_IDTagHistorial);
        listviewHistorialTagClientePulsado = findViewById(R.id.listviewHistorialTagClientePulsado);
        // The list background must be an AnimationDrawable; any other drawable makes this cast
        // throw and the screen fails to open.
        animationDrawable = (AnimationDrawable) listviewHistorialTagClientePulsado.getBackground();
        animationDrawable.setEnterFadeDuration(3000);
        animationDrawable.setExitFadeDuration(2000);

        //Cambios para el fondo de la ClientePantallaHistorialBeacon
        onResume();

        //Recogemos los datos que se han pasado desde la anterior activity y los metemos en las variables.
        ID_Encontrado_Tag = Singleton.getInstance().getID_Tag_Pulsado();

        ArrayList<TAG_Historial> ArrayHistorial;
        ArrayHistorial = new ArrayList<>();
        // The answer is handled on the UI thread once it arrives, after the task's own
        // onPostExecute dismisses the progress dialog, so the screen never waits for the server.
        new ClientePantallaHistorialBeacon.AsyncSacarHistorialTag() {
            @Override
            protected void onPostExecute(String respuesta) {
                super.onPostExecute(respuesta);
        try {
            //Importar datos del usuario y meter en un custom adapter para poder mostrarlo visualmente y poder trabajar con él.
            JSONArray ja = new JSONArray(respuesta);
            JSONObject jo;
            int count = 0;
            while (count < ja.length()) {
                jo = ja.getJSONObject(count);

                // Every record must carry all six keys; getString throws on a missing one, and the
                // catch below then shows the load error instead of a partial list.
                ArrayHistorial.add(new TAG_Historial(jo.getString("Fecha"), jo.getString("CreadoPor_Tipo"), jo.getString("CreadoPor_Nombre"), jo.getString("CreadoPor_ID"), jo.getString("Accion"), jo.getString("Descripcion")));
                count++;
            }

        } catch (JSONException e) {
            // When the server answers "exception" or "unsuccessful", or a record lacks a key,
            // parsing fails here and the user is told the data could not be loaded.
            e.printStackTrace();
            Snackbar.make(contextView, getResources().getString(R.string.no_ha_cargado_datos), 2000).show();
            return;
        }

        // An empty list leaves the adapter unset, so the scroll helper below is only ever reached
        // once cus_historial_cliente exists.
        if (ArrayHistorial.size() != 0) {
            try {
                cus_historial_cliente = new CustomAdapterTagsHistorialTagPulsado(ClientePantallaHistorialBeacon.this, ArrayHistorial);
                listviewHistorialTagClientePulsado.setAdapter(cus_historial_cliente);
                scrollMyListViewToBottom();
            } catch (Exception e) {
                Snackbar.make(contextView, getResources().getString(R.string.no_ha_cargado_datos), 2000).show();
            }
            // The tag ID is shown only when there are entries to go with it.
            tvIDTagHistorial.setText(ID_Encontrado_Tag);
        } else {
            Snackbar.make(contextView, getResources().getString(R.string.historial_tag_vacio), 2000).show();
        }
            }
        }.execute(ID_Encontrado_Tag);

    }
    //Al volver a la ClientePantallaHistorialBeacon se arranca la animación del fondo.
    @Override
    protected void onResume() {
        super.onResume();
        if (animationDrawable != null && !animationDrawable.isRunning())
            animationDrawable.start();
    }
    //Al dejar la ClientePantallaHistorialBeacon se detiene la animación del fondo.
    @Override
    protected void onPause() {
        super.onPause();
        if (animationDrawable != null && animationDrawable.isRunning())
            animationDrawable.stop();
    }
    //Este es el método que se invoca cuando se presiona el botón físico atrás de un dispositivo Android.
    @Override
    public void onBackPressed() {
        // The menu is started explicitly and this activity finished, so back always lands on
        // ClienteMenuPrincipal whatever the back stack holds.
        Intent intent = new Intent(this, ClienteMenuPrincipal.class);
        finish();
        startActivity(intent);
        super.onBackPressed();
    }

    //Metodo que nos permite hacer un scroll en la lista hasta el último dato.
    private void scrollMyListViewToBottom() {
        listviewHistorialTagClientePulsado.post(new Runnable() {
            @Override
            public void run() {
                // Scrolling to getCount(), one past the last index, still ends at the bottom.
                // post() delays the scroll until the list has been laid out with the adapter.
                listviewHistorialTagClientePulsado.smoothScrollToPosition(cus_historial_cliente.getCount() );
            }
        });
    }


    /*
     * ASYNCTASK
     * */
    private class AsyncSacarHistorialTag extends AsyncTask<String, String, String> {
        /**
         * The dialog is built with the activity as context, so the task must be created on the UI
         * thread while the activity is alive.
         */
        ProgressDialog pdLoading = new ProgressDialog(ClientePantallaHistorialBeacon.this);
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.pdLoading.setMessage(getResources().getString(R.string.cargando_historial_tag));
            this.pdLoading.setCancelable(false);
            this.pdLoading.show();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Enter URL address where your php file resides
                url = new URL(Singleton.getInstance().getURL() + "Get_Historial_Tag.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Failures return marker strings rather than null, so callers only notice them
                // when JSON parsing fails.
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
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ID", params[0]);
                // The ID travels form-encoded in the POST body, not in the URL, for example ID=12.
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
                if (conn != null) conn.disconnect();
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
                // Runs on every path after the connection is opened, including the non-200 branch.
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
