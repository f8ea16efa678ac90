/*
 * Ends a running share. onStartCommand reacts to a "STOP" action by calling stopSharing, and
 * onBind hands out a SharingBinder wrapping this service. stopSharing checks the process-wide
 * SharingState, removes the foreground notification and stops the service. Then, under the state's
 * lock, it clears the active flag and closes and drops the server socket and the stream.
 */
package com.telrizo.altaufikvpn.hotshare;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;

import app.sharing.SharingState;
import app.sharing.SharingBinder;

public class HotshareService extends Service {

    public static boolean isRunning;
    public NotificationManager notificationManager;
    public Notification.Builder notificationBuilder;

    @Override
    public final void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return new SharingBinder(this);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("STOP"))
                stopSharing();
        }
        // Not sticky: after the process is killed, the system does not recreate the service.
        return START_NOT_STICKY;
    }

    public final boolean stopSharing() {
        SharingState state = SharingState.getInstance();
        // This unlocked check lets an inactive share return false before any teardown; the check
        // repeats under the lock because another caller may have stopped sharing in between.
        if (!state.active)
            return false;

        isRunning = false;
        stopForeground(true);
        stopSelf();
        notificationManager.cancelAll();
        stopService(
                new Intent(this, HotshareService.class)
        );
        synchronized (state) {
            if (!state.active)
                return false;

            // disable sharing first
            state.active = false;
            // The socket and the stream close in separate try blocks, so a failure on the socket
            // still lets the stream close.
            try {
                state.serverSocket.wakeup();
                state.serverSocket.close();
                state.serverSocket = null;
            } catch (Exception ignored) {}

            try {
                state.stream.close();
                state.stream = null;
            } catch (IOException ignored) {}
        }
        return true;
    }
}
