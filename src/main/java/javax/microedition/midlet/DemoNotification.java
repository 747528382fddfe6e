/*
 * Posts one notification that starts the app's launch activity again when tapped. Its title is the
 * app label, and its text is the NOTIFY_GET_FULL_GAME string resource, looked up by name. On
 * Android 8 and later a "demo" channel is created first, because the system does not show
 * notifications posted there without a channel.
 */
package javax.microedition.midlet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solsatra.android.wrapper.DeviceUtils;

/**
 * Called when a demo that is not unlocked is left: posts a notification (id 23426) that opens the
 * game again. The front end clears it when it opens.
 */
public final class DemoNotification {
    public static void show() {
        Context context = DeviceUtils.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(context.getApplicationInfo().labelRes);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("demo", title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "demo");
        } else {
            builder = new Notification.Builder(context);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        int text = context.getResources().getIdentifier("NOTIFY_GET_FULL_GAME", "string", context.getPackageName());
        // setAutoCancel removes the notification once the user taps it.
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(context.getString(text))
                .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);
        // With a fixed id, a repeated call replaces the earlier notification instead of adding a
        // second one, and other code can cancel it by the same id.
        manager.notify(23426, builder.build());
    }
}
