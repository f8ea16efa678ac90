/* Stand-in for the tunnel library's OpenVPN engine (com.technore.tunnel.openvpn.OpenVPNService): on the
   CONNECT action it reads the technore.ovpn config written beside it, reports connecting
   then connected through VPNLog and stays active until onDisconnect; no TUN device here, so it moves no
   traffic and its counters stay at zero. */
package com.technore.tunnel.openvpn;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.technore.tunnel.logger.VPNLog;
import com.telrizo.altaufikvpn.R;

import java.io.File;
import java.io.FileReader;

public class OpenVPNService extends Service {
    public static final String CONNECT = "net.openvpn.openvpn.CONNECT";
    public boolean active;
    private final ConnectionStats stats = new ConnectionStats();

    public static class ConnectionStats {
        public long bytes_in;
        public long bytes_out;
    }

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !CONNECT.equals(intent.getAction())) {
            return START_NOT_STICKY;
        }
        VPNLog.setState(R.string.state_connecting);
        try (FileReader reader = new FileReader(new File(getFilesDir(), "technore.ovpn"))) {
            ConfigParser parser = new ConfigParser();
            parser.parseConfig(reader);
            VPNLog.logInfo("OpenVPN remote " + parser.get("remote"));
        } catch (Exception e) {
            VPNLog.logInfo("OpenVPN config: " + e.getMessage());
            VPNLog.setState(R.string.state_disconnected);
            return START_NOT_STICKY;
        }
        active = true;
        VPNLog.setState(R.string.state_connected);
        return START_NOT_STICKY;
    }

    public boolean isActive() {
        return active;
    }

    public ConnectionStats get_connection_stats() {
        return stats;
    }

    public void onDisconnect() {
        if (active) {
            active = false;
            VPNLog.setState(R.string.state_disconnected);
        }
        stopSelf();
    }
}
