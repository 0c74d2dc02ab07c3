package com.torvabex.app.protectedtools;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.CustomAdapterTagsDistribuidorBuscador;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Distribuidor;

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
import org.json.JSONObject;

/**
 * The distributor's tags, each with its description editing (CustomAdapterTagsDistribuidorBuscador).
 */
public class DistribuidorPantallaTags extends AppCompatActivity {

    private ListView listviewTagsDistribuidorBuscador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.distribuidor_pantalla_tags);

        listviewTagsDistribuidorBuscador = findViewById(R.id.listviewTagsDistribuidorBuscador);

        //Carga listado de todos los TAGs del distribuidor
        new AsyncListarTagsDistribuidor().execute(Singleton.getInstance().getID_Usuario().toString());
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, DistribuidorMenuPrincipalActivity.class);
        finish();
        startActivity(intent);
        super.onBackPressed();
    }

    //AsyncTask que carga listado de TAGs del distribuidor
    private class AsyncListarTagsDistribuidor extends AsyncTask<String, String, String> {
        HttpURLConnection conn;
        ProgressDialog pdLoading = new ProgressDialog(DistribuidorPantallaTags.this);
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage(getResources().getString(R.string.cargando_tags));
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Returns the markers "exception" or "unsuccessful" on failure instead of
                // throwing; onPostExecute gets those strings as its result.
                url = new URL(Singleton.getInstance().getURL() + "Tags_Distribuidor.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);//milliseconds
                conn.setConnectTimeout(10000);//milliseconds
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Datos para enviar por POST
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ID", params[0]);
                // The ID goes URL-encoded as a form body; the writer and stream are closed before
                // the response is read.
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
                return "exception";
            }
            try {
                int response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {

                    // Se lee la respuesta del servidor
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so the body is joined into one line; JSON
                    // parsing does not need them.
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
                // finally runs after either return, so the connection is always released once it
                // exists.
                conn.disconnect();
            }
        }


        @Override
        protected void onPostExecute(String result) {
            pdLoading.dismiss();

            ArrayList<TAG_Distribuidor> ArrayListParaTAG = new ArrayList<TAG_Distribuidor>();

            try {
                //Se recorre el JSON con las columnas devueltas por el script PHP
                JSONArray jsonarray = new JSONArray(result);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ArrayListParaTAG.add(new TAG_Distribuidor(
                            jsonobject.getString("IDCliente"),
                            jsonobject.getString("Nombre"),
                            jsonobject.getString("Apellidos"),
                            jsonobject.getString("NIF"),
                            jsonobject.getString("ID"),
                            jsonobject.getString("Tipo_Maquina"),
                            jsonobject.getString("Logo"),
                            jsonobject.getString("Lote"),
                            jsonobject.getString("NombreDistribuidor"),
                            jsonobject.getString("categoria"),
                            jsonobject.getString("MaquinaNombre"),
                            jsonobject.getString("Marca"),
                            jsonobject.getString("Modelo"),
                            jsonobject.getString("NumSerie"),
                            jsonobject.getString("FechaAsignacion"),
                            jsonobject.getString("Alerta"),
                            jsonobject.getString("FechaAlerta"),
                            jsonobject.getString("DescripcionAlerta"),
                            jsonobject.getString("Descripcion")));
                }
            } catch (final Exception e) {
                Toast.makeText(DistribuidorPantallaTags.this, e.toString(), Toast.LENGTH_LONG).show();
            }

            CustomAdapterTagsDistribuidorBuscador adapter = new CustomAdapterTagsDistribuidorBuscador(DistribuidorPantallaTags.this, ArrayListParaTAG);
            listviewTagsDistribuidorBuscador.setAdapter(adapter);
        }
    }
}
