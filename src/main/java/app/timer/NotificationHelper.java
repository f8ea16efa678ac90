/*
 * Creates the low-importance notification channel with id "timer" and points a builder at it; the
 * channel must be created before a notification built with that id is posted.
 */
package app.timer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The notification channel of the app's foreground services (Android 8 and later). */
public final class NotificationHelper {
    public static NotificationChannel createChannel() {
        return new NotificationChannel("timer", "Timer", NotificationManager.IMPORTANCE_LOW);
    }

    public static void applyChannel(Notification.Builder builder) {
        builder.setChannelId("timer");
    }
}
