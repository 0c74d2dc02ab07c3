/*
 * Handles broadcasts whose action equals ACTION_PROCESS_UPDATES by pulling the Play services
 * LocationResult out of the intent and reading its locations; any other action is ignored.
 */
package com.torvabex.app.protectedtools.Clases;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.LocationResult;

public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "LUBroadcastReceiver";

    public static final String ACTION_PROCESS_UPDATES =
            "com.google.android.gms.location.sample.locationupdatespendingintent.action." +
                    "PROCESS_UPDATES";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PROCESS_UPDATES.equals(action)) {
                // extractResult returns null when the intent carries no location result, hence the
                // check below.
                LocationResult result = LocationResult.extractResult(intent);
                if (result != null) {
                    result.getLocations();
                }
            }
        }
    }
}
