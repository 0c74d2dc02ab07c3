/*
 * Shows on a map the most recent recorded position of the tag stored in the Singleton as pressed.
 * The map and the server answer arrive through separate callbacks. Each callback stores its result
 * in a field and calls ponerMarcador, which draws only when both fields are set. As a result,
 * whichever arrives second places the marker. The header text shows the date and opens
 * BottomSheetDialogMaps when tapped.
 */
package com.torvabex.app.protectedtools;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.AsyncConsulta;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mapa con la última localización del tag pulsado (Singleton.getID_Tag_Pulsado), leída de
 * UltimaLocalizacion.php. La cabecera muestra la fecha y abre BottomSheetDialogMaps.
 */
public class ClientePantallaUltimaUbicacion extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Set by onMapReady; null until the map is ready.
     */
    private GoogleMap mMap;
    /**
     * Set by onPostExecute; stays null if the answer could not be read.
     */
    private TAG_Localizacion ultimaLocalizacion;
    private TextView tvUltimaUbicacion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_pantalla_ultima_ubicacion);
        tvUltimaUbicacion = findViewById(R.id.tvUltimaUbicacion);

        // The map fragment is declared in the layout; getMapAsync later calls onMapReady on this
        // activity.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapUltimaUbicacion);
        mapFragment.getMapAsync(this);

        // Each tap creates and shows a new BottomSheetDialogMaps.
        tvUltimaUbicacion.setOnClickListener(v -> new BottomSheetDialogMaps().show(getSupportFragmentManager(), "BottomSheetDialogMaps"));

        //UltimaLocalizacion.php {ID_Tag}: array JSON de localizaciones, la más reciente primero.
        new AsyncConsulta("UltimaLocalizacion.php", "ID_Tag") {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    // Solo interesa la primera, la más reciente; sin localizaciones get(0) falla.
                    JSONObject obj = new JSONArray(result).getJSONObject(0);
                    // Latitude and longitude are kept as text here and only parsed to numbers in
                    // ponerMarcador.
                    ultimaLocalizacion = new TAG_Localizacion(obj.getString("Fecha"), obj.getString("Latitud"), obj.getString("Longitud"));
                    // The header shows the date before the marker appears, even if the map is not
                    // ready yet.
                    tvUltimaUbicacion.setText(getResources().getString(R.string.ultima_localizacion) + " " + ultimaLocalizacion.getFecha());
                    // If the map is not ready yet, this call draws nothing and onMapReady draws
                    // the marker later.
                    ponerMarcador();
                } catch (Exception e) {
                    Toast.makeText(ClientePantallaUltimaUbicacion.this, getResources().getString(R.string.no_ha_cargado_datos), Toast.LENGTH_LONG).show();
                }
            }
        }.execute(Singleton.getInstance().getID_Tag_Pulsado());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // If the data arrived first, this is the call that draws the marker.
        ponerMarcador();
    }

    /**
     * El mapa y la respuesta del servidor llegan en cualquier orden: el marcador se pone cuando
     * están los dos.
     */
    private void ponerMarcador() {
        if (mMap != null && ultimaLocalizacion != null) {
            // The coordinates are parsed from their text form, e.g. "40.4168" becomes 40.4168.
            LatLng latLng = new LatLng(Double.parseDouble(ultimaLocalizacion.getLatitud()), Double.parseDouble(ultimaLocalizacion.getLongitud()));
            mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(getResources().getString(R.string.ultima_localizacion) + " " + ultimaLocalizacion.getFecha())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.inthesk3disosmall)));
            // Centres the camera on the marker at zoom level 15 without animation.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }
}
