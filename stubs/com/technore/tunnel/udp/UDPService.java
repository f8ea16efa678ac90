/* Stand-in for the tunnel library's UDP tunnel engine (com.technore.tunnel.udp.UDPService): takes the
   start extras, reports connecting then connected through VPNLog and keeps isRunning; no TUN device
   here, so it moves no traffic. stopAll reports disconnected. */
package com.technore.tunnel.udp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.technore.tunnel.logger.VPNLog;
import com.telrizo.altaufikvpn.R;

public class UDPService extends Service {
    public static final String NAME = "NAME";
    public static final String TITLE = "TITLE";
    public static final String ICON = "ICON";
    public static final String SERVER = "SERVER";
    public static final String OBFS = "OBFS";
    public static final String AUTH = "AUTH";
    public static final String CONNECTED_LOG = "CONNECTED_LOG";
    public static final String EXCLUDE_APPS = "EXCLUDE_APPS";
    public static boolean isRunning;

    public class MyBinder extends Binder {
        public UDPService getService() {
            return UDPService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        VPNLog.setState(R.string.state_connecting);
        VPNLog.logInfo("UDP server " + intent.getStringExtra(SERVER));
        isRunning = true;
        VPNLog.logInfo(intent.getStringExtra(CONNECTED_LOG));
        VPNLog.setState(R.string.state_connected);
        return START_NOT_STICKY;
    }

    public void stopAll() {
        if (isRunning) {
            isRunning = false;
            VPNLog.setState(R.string.state_disconnected);
        }
        stopSelf();
    }
}
