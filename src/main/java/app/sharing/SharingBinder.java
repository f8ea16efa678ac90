/*
 * Binder handed out by the hotshare service. startSharing binds a server channel at the host and
 * port held in SharingState, records the channel and its SelectorLoop there, and starts the loop
 * on a new thread. It then marks HotshareService as running, starts it, and puts it in the
 * foreground with a notification that shows the bound port.
 */
package app.sharing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;

import com.telrizo.altaufikvpn.R;
import com.telrizo.altaufikvpn.hotshare.HotshareService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;

import app.dispatch.TaskRunner;
import app.timer.NotificationHelper;
import binder.VpnServiceBinder;
import network.SelectorLoop;

public final class SharingBinder extends Binder implements VpnServiceBinder {
    public final HotshareService service;

    public SharingBinder(HotshareService service) {
        this.service = service;
    }

    /**
     * Opens the proxy where SharingState says and runs its selector loop (TaskRunner 19) on its own
     * thread, then keeps the service in the foreground with a STOP action. Does nothing while
     * sharing is active.
     */
    @Override
    public final void startSharing() throws IOException {
        SharingState state = SharingState.getInstance();
        ServerSocketChannel channel;
        // Locking the shared state makes the active check and the bind one step, so two calls
        // cannot both bind the port.
        synchronized (state) {
            if (state.active)
                return;
            channel = ServerSocketChannel.open();
            // Reuse lets the port be bound again soon after an earlier channel closed.
            channel.socket().setReuseAddress(true);
            // A failed bind throws IOException while active is still false, so a later call tries
            // again.
            channel.socket().bind(new InetSocketAddress(state.host, state.port));
            SelectorLoop loop = new SelectorLoop(channel);
            state.stream = channel;
            state.serverSocket = loop;
            // Set only after the bind succeeded, so active means a channel is listening.
            state.active = true;
            new Thread(new TaskRunner(loop, 19)).start();
        }
        HotshareService.isRunning = true;
        service.startService(new Intent(service, HotshareService.class));
        Intent stop = new Intent(service, HotshareService.class).setAction("STOP");
        service.notificationBuilder = new Notification.Builder(service)
                .setSmallIcon(R.drawable.ic_icon)
                .setContentTitle("Hotshare")
                .setContentText("Proxy port " + channel.socket().getLocalPort())
                .addAction(0, "STOP", PendingIntent.getService(service, 0, stop, PendingIntent.FLAG_IMMUTABLE));
        // Notification channels exist only from Android 8, so earlier versions use the builder
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(NotificationHelper.createChannel());
            NotificationHelper.applyChannel(service.notificationBuilder);
        }
        // 1284 is the notification id; the builder stays in the service's field.
        service.startForeground(1284, service.notificationBuilder.build());
    }
}
