package com.torvabex.app.protectedtools.Clases;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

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

        // Either permission is enough. Only when both are missing does the object log and do
        // nothing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("GetLocalizacionActual", "Sin permiso de localizacion");
            return;
        }

        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] proveedores = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

        Location ultima = null;
        // Disabled providers are skipped. Only the newer fix replaces the kept one, so on equal
        // times the GPS fix is kept because GPS is checked first.
        for (String proveedor : proveedores) {
            if (lm.isProviderEnabled(proveedor)) {
                Location location = lm.getLastKnownLocation(proveedor);
                if (location != null && (ultima == null || location.getTime() > ultima.getTime())) {
                    ultima = location;
                }
            }
        }
        // A cached fix is sent however old it is, and no fresh one is then asked for.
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
        // The same listener is registered with every enabled provider. With none enabled nothing
        // is requested and nothing is ever sent.
        for (String proveedor : proveedores) {
            if (lm.isProviderEnabled(proveedor)) {
                // The main looper delivers the callback on the main thread, so the constructor
                // does not need a looper on its own thread.
                lm.requestSingleUpdate(proveedor, listener, Looper.getMainLooper());
            }
        }
    }

    /**
     * POSTs ID_Tag, Latitud and Longitud, without an Activity (no dialog). The result is only logged.
     */
    private void enviar(Location location) {
        // Fire and forget: no retry, and a failure only shows in the log.
        new AsyncConsulta("Actualizar_Localizacion_Tag.php", "ID_Tag", "Latitud", "Longitud") {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.e("Localizacion Tag", result);
            }
        }.execute(idTag, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
    }
}
