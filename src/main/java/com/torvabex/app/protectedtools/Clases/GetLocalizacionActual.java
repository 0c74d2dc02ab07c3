package com.torvabex.app.protectedtools.Clases;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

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
 * Stores the phone's location as the tag's last location. Creating the object does the whole job:
 * the newest last-known fix of the GPS and network providers is sent at once; with none, a single
 * update is requested from the enabled providers and the first one that arrives is sent. Without a
 * location permission nothing is done.
 */
public class GetLocalizacionActual {

    private final String idTag;

    public GetLocalizacionActual(String idTag, Context context) {
        this.idTag = idTag;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("GetLocalizacionActual", "Sin permiso de localizacion");
            return;
        }

        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] proveedores = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

        Location ultima = null;
        for (String proveedor : proveedores) {
            if (lm.isProviderEnabled(proveedor)) {
                Location location = lm.getLastKnownLocation(proveedor);
                if (location != null && (ultima == null || location.getTime() > ultima.getTime())) {
                    ultima = location;
                }
            }
        }
        if (ultima != null) {
            enviar(ultima);
            return;
        }

        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Cancels the request of the other provider too, so only the first fix is sent.
                lm.removeUpdates(this);
                enviar(location);
            }

            // Abstract before API 29, so they are written out.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}
        };
        for (String proveedor : proveedores) {
            if (lm.isProviderEnabled(proveedor)) {
                lm.requestSingleUpdate(proveedor, listener, Looper.getMainLooper());
            }
        }
    }

    private void enviar(Location location) {
        new ActualizarLocalizacionTag().execute(idTag, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
    }

    /**
     * POSTs ID_Tag, Latitud and Longitud. The result is the response body on HTTP 200,
     * "unsuccessful" for any other status or "exception" on a URL or I/O error; it is only logged.
     */
    private static class ActualizarLocalizacionTag extends AsyncTask<String, String, String> {

        HttpURLConnection conn;
        URL url = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                url = new URL(Singleton.getInstance().getURL() + "Actualizar_Localizacion_Tag.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ID_Tag", params[0])
                        .appendQueryParameter("Latitud", params[1])
                        .appendQueryParameter("Longitud", params[2]);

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

                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;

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
                conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Localizacion Tag", result);
        }
    }
}
