/*
 * Reacts to two system broadcasts. After boot, it posts a notification saying the service must be
 * relaunched; tapping it opens MainActivity on top of its parent back stack. At shutdown, it asks
 * the shared MainActivity.mService to stop location updates. On Android O and later the
 * notification goes through a channel that createNotificationChannel registers first; on older
 * versions NotificationCompat builds it without a channel.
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
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.torvabex.app.protectedtools.MainActivity;
import com.torvabex.app.protectedtools.R;

public class BootCompleteReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the boot and shutdown actions are handled; any other action fails both checks and
        // does nothing.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Intent notificationIntent = new Intent(context, MainActivity.class);
            final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // addParentStack adds MainActivity's declared parent activities, so pressing Back from
            // the opened screen leads through them rather than out of the app.
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(notificationIntent);
            // With request code 100 and FLAG_UPDATE_CURRENT, a repeat boot reuses the same
            // PendingIntent and refreshes its extras instead of creating another.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(100,PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // The channel must exist before notify is called on O and later, or the
                // notification is not shown; registering the same id again on a later boot keeps
                // the user's settings for it.
                createNotificationChannel(context);

                // setChannelId below replaces the id passed here, so the notification posts on
                // my_channel_id, the channel just registered.
                Notification notification = new Notification.Builder(context, "channel_boot")
                        .setContentTitle(context.getResources().getString(R.string.es_necesario_lanzar_servicio))
                        .setContentText(context.getResources().getString(R.string.para_volver_a_usar))
                        .setSmallIcon(R.drawable.icono)
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(context.getResources().getString(R.string.para_volver_a_usar)))
                        .setAutoCancel(true)
                        .setChannelId("my_channel_id")
                        .setContentIntent(pendingIntent)
                        .build();

                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int id = 1; // Unique identifier for the notification
                notificationManager.notify(id, notification);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Before O there are no channels, so this channel id has no effect; the ticker
                // text is what older status bars show when the notification arrives.
                Notification notif = new NotificationCompat.Builder(context, "channel")
                        .setContentTitle("ProtectedTools")
                        .setContentText(context.getResources().getString(R.string.para_volver_a_usar))
                        .setTicker(context.getResources().getString(R.string.es_necesario_lanzar_servicio))
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.icono)
                        .setContentIntent(pendingIntent)
                        .build();

                NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Posting again with the same id replaces the earlier notification instead of
                // adding a second one.
                mNotificationManager.notify(0,notif);
            }




        }
        if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            //Let gps to stop listening.
            try {
                // If mService is null or not ready, the exception is caught and printed so it
                // doesn't propagate out of onReceive.
                MainActivity.mService.removeLocationUpdates();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    private void createNotificationChannel(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
        // Create a notification manager object.
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the notification channel with a unique ID and a name.
        NotificationChannel notificationChannel =
                new NotificationChannel("my_channel_id", "My Channel", NotificationManager.IMPORTANCE_HIGH);

        // Set some properties on the channel, if desired.
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        // Pattern values alternate off and on in milliseconds: wait 1000 ms, then vibrate for 2000
        // ms.
        notificationChannel.setVibrationPattern(new long[]{1000, 2000});

        // Register the channel with the system.
        notificationManager.createNotificationChannel(notificationChannel);}
    }

}
