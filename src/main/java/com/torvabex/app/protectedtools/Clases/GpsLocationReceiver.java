/*
 * Watches location provider changes and, when GPS is off, posts one notification whose tap opens
 * the system location settings with MainActivity's parent stack behind it. A static flag,
 * firstConnect, allows one notification per off period: posting sets it and a GPS-on broadcast
 * clears it. On API 26 and above a channel is registered before the post; below that a
 * NotificationCompat notification is posted instead. Being static, the flag lasts only as long as
 * the process.
 */
package com.torvabex.app.protectedtools.Clases;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.torvabex.app.protectedtools.MainActivity;
import com.torvabex.app.protectedtools.R;

public class GpsLocationReceiver extends BroadcastReceiver {

    /**
     * True means an off notification was already posted and no GPS-on broadcast has come since; it
     * starts false, so the first off broadcast after process start notifies.
     */
    private static boolean firstConnect = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((intent == null) || (intent.getAction() == null)) return;
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) return;

        if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
            LocationManager locationMgr = (LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);
            // PROVIDERS_CHANGED_ACTION fires for a change to any provider, so the GPS state is
            // read here. Example: toggling only the network provider while GPS stays on takes this
            // branch and just clears the flag.
            if (locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                Log.e("Location","ON");
                if (firstConnect){
                    firstConnect = false;
                }

            } else {
                Log.e("Location","OFF");
                // Only the first off broadcast since the last on broadcast gets past this check;
                // later ones just log.
                if (!firstConnect) {
                    // 1. Intent that opens the location settings
                    Intent intentNofication = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                    // 2. Obtain a TaskStackBuilder instance
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

                    // 3. Add the parent stack of MainActivity to the stack builder
                    stackBuilder.addParentStack(MainActivity.class);

                    // 4. Add the settings intent to the top of the stack
                    stackBuilder.addNextIntent(intentNofication);

                    // 5. Get the PendingIntent containing the entire back stack
                    int notificationId = 100;
                    // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 100 and
                    // refreshes it on each post instead of making a second one.
                    PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Runs before every post; creating a channel that already exists with the
                        // same values makes no second channel.
                        createNotificationChannel(context);
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The builder is given channel_blueth, but setChannelId further down
                        // replaces it with Bluetooth_ID, the channel that
                        // createNotificationChannel registers.
                        Notification notification = new Notification.Builder(context,"channel_blueth")
                                .setContentTitle(context.getResources().getString(R.string.localizacion_off_titulo))
                                .setContentText(context.getResources().getString(R.string.localizacion_off_texto))
                                .setSmallIcon(R.drawable.icono)
                                .setStyle(new Notification.BigTextStyle().bigText(context.getResources().getString(R.string.localizacion_off_texto)))
                                .setAutoCancel(true)
                                .setChannelId("Bluetooth_ID")
                                .setContentIntent(pendingIntent)
                                .build();
                        // Uses id 1, while the pre-O branch uses id 0, so each branch replaces
                        // only its own earlier notification.
                        notificationManager.notify(1, notification);
                    }

                    int id = 0;
                    // Runs only below API 26, where there are no channels and the channel id is
                    // ignored; the app name is the title and the off title is the body text.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        Notification noti = new NotificationCompat.Builder(context, "channel_blueth")
                                .setContentTitle("ProtectedTools")
                                .setContentText(context.getResources().getString(R.string.localizacion_off_titulo))
                                .setTicker(context.getResources().getString(R.string.localizacion_off_texto))
                                .setAutoCancel(true)
                                .setSmallIcon(R.drawable.icono)
                                .setContentIntent(pendingIntent)
                                .build();
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(id, noti);
                    }

                    // Set after posting so later off broadcasts are skipped until the GPS-on
                    // branch clears it.
                    firstConnect = true;
                }
            }

        }
    }

    /**
     * Registers the high-importance Bluetooth_ID channel with red light and vibration; the version
     * check inside keeps NotificationChannel from being touched below API 26.
     */
    private void createNotificationChannel(Context context){
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Bluetooth_ID"; // The id of the channel.
            CharSequence name = "BluetoothGPS"; // The user-visible name of the channel.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Pattern entries alternate off and on times in milliseconds: wait 1000 ms, then
            // vibrate 2000 ms.
            long[] patern = {1000, 2000};
            mChannel.setVibrationPattern(patern);
            notificationManager.createNotificationChannel(mChannel);
        }
    }
}
