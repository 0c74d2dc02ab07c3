package com.torvabex.app.protectedtools;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

/**
 * The logged-in distributor's profile, read only, from Perfil_Distribuidor.php.
 */
public class DistribuidorPantallaPerfil extends AppCompatActivity {

    private TextView tvNombre, tvDNI, tvDireccion, tvLocalidad, tvProvincia, tvCP, tvTelefono, tvCorreo, tvSocioDesde;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Misma pantalla de perfil que la del cliente
        setContentView(R.layout.cliente_pantalla_perfil);

        tvNombre = findViewById(R.id.tvNombrePerfil);
        tvDNI = findViewById(R.id.tvDNIPerfil);
        tvDireccion = findViewById(R.id.tvDireccionPerfil);
        tvLocalidad = findViewById(R.id.tvLocalidadPerfil);
        tvProvincia = findViewById(R.id.tvProvinciaPerfil);
        tvCP = findViewById(R.id.tvCPPerfil);
        tvTelefono = findViewById(R.id.tvTelefonoPerfil);
        tvCorreo = findViewById(R.id.tvCorreoPerfil);
        tvSocioDesde = findViewById(R.id.tvSocioDesdePerfil);

        new AsyncSacarDatosDistribuidor().execute(Singleton.getInstance().getID_Usuario().toString());
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, DistribuidorMenuPrincipalActivity.class);
        finish();
        startActivity(intent);
        super.onBackPressed();
    }

    //--------------------------------------------------------------------SACAR DATOS DISTRIBUIDOR---------------------------------------------------------------------------------------
    private class AsyncSacarDatosDistribuidor extends AsyncTask<String, String, String> {

        ProgressDialog pdLoading = new ProgressDialog(DistribuidorPantallaPerfil.this);
        HttpURLConnection conn;
        URL url = null;

        @SuppressLint("WrongThread")
        @Override
        protected void onPreExecute() {

            //this method will be running on UI thread
            super.onPreExecute();
            pdLoading.setMessage(getResources().getString(R.string.obteniendo_datos));
            pdLoading.setCancelable(false);
            pdLoading.show();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Enter URL address where your php file resides
                url = new URL(Singleton.getInstance().getURL() + "Perfil_Distribuidor.php");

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
                // setDoInput and setDoOutput method depict handling of both send and
                // receive
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Append parameters to URL
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("id", params[0]);
                String query = builder.build().getEncodedQuery();
                // Open connection for sending data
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
                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {
                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            input));
                    StringBuilder result2 = new StringBuilder();
                    String linea2;
                    while ((linea2 = reader.readLine()) != null) {
                        result2.append(linea2);
                    }
                    // Pass data to onPostExecute method
                    return result2.toString();
                } else {
                    return "unsuccessful";
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            } finally {
                conn.disconnect();
            }
        }
        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String result) {
            // this method will be running on UI thread
            pdLoading.dismiss();

            //ID|Nombre|Apellidos|DNI|Direccion|Localidad|Provincia|CP|Telefono|Correo|FechaAlta
            String[] parts = result.split("\\|");
            tvNombre.setText(parts[1] + " " + parts[2]);
            tvDNI.setText(parts[3]);
            tvDireccion.setText(parts[4]);
            tvLocalidad.setText(parts[5]);
            tvProvincia.setText(parts[6]);
            tvCP.setText(parts[7]);
            tvTelefono.setText(parts[8]);
            tvCorreo.setText(parts[9]);
            tvSocioDesde.setText(getResources().getString(R.string.socio_desde) + " " + parts[10]);
        }
    }
}
