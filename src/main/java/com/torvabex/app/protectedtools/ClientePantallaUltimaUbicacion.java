package com.torvabex.app.protectedtools;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.BottomSheetDialogMaps;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Localizacion;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mapa con la última localización del tag pulsado (Singleton.getID_Tag_Pulsado), leída de
 * UltimaLocalizacion.php. La cabecera muestra la fecha y abre BottomSheetDialogMaps.
 */
public class ClientePantallaUltimaUbicacion extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private TAG_Localizacion ultimaLocalizacion;
    private TextView tvUltimaUbicacion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_pantalla_ultima_ubicacion);
        tvUltimaUbicacion = findViewById(R.id.tvUltimaUbicacion);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapUltimaUbicacion);
        mapFragment.getMapAsync(this);

        tvUltimaUbicacion.setOnClickListener(v -> new BottomSheetDialogMaps().show(getSupportFragmentManager(), "BottomSheetDialogMaps"));

        new AsyncUltimaLocalizacion().execute(Singleton.getInstance().getID_Tag_Pulsado());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        ponerMarcador();
    }

    /**
     * El mapa y la respuesta del servidor llegan en cualquier orden: el marcador se pone cuando
     * están los dos.
     */
    private void ponerMarcador() {
        if (mMap != null && ultimaLocalizacion != null) {
            LatLng latLng = new LatLng(Double.parseDouble(ultimaLocalizacion.getLatitud()), Double.parseDouble(ultimaLocalizacion.getLongitud()));
            mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(getResources().getString(R.string.ultima_localizacion) + " " + ultimaLocalizacion.getFecha())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.inthesk3disosmall)));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }

    /**
     * UltimaLocalizacion.php {ID_Tag}: array JSON de localizaciones, la más reciente primero.
     */
    private class AsyncUltimaLocalizacion extends AsyncTask<String, String, String> {
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                url = new URL(Singleton.getInstance().getURL() + "UltimaLocalizacion.php");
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
                        .appendQueryParameter("ID_Tag", params[0]);
                String query = builder.build().getEncodedQuery();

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
            try {
                // Solo interesa la primera, la más reciente; sin localizaciones get(0) falla.
                JSONObject obj = new JSONArray(result).getJSONObject(0);
                ultimaLocalizacion = new TAG_Localizacion(obj.getString("Fecha"), obj.getString("Latitud"), obj.getString("Longitud"));
                tvUltimaUbicacion.setText(getResources().getString(R.string.ultima_localizacion) + " " + ultimaLocalizacion.getFecha());
                ponerMarcador();
            } catch (Exception e) {
                Toast.makeText(ClientePantallaUltimaUbicacion.this, getResources().getString(R.string.no_ha_cargado_datos), Toast.LENGTH_LONG).show();
            }
        }
    }
}
