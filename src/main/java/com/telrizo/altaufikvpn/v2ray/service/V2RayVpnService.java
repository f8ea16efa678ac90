package com.telrizo.altaufikvpn.v2ray.service;

import android.content.Intent;
import android.net.VpnService;

import com.telrizo.altaufikvpn.R;
import com.telrizo.altaufikvpn.telrizoApplication;
import com.technore.tunnel.logger.VPNLog;

import java.lang.ref.SoftReference;

import libv2ray.V2RayPoint;
import v2ray.V2RayState;
import v2ray.V2RayVpnRef;

/** Runs the V2Ray/Trojan engine with the chosen server's Trojan config. */
public class V2RayVpnService extends VpnService implements V2RayVpnRef {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        V2RayState.vpnRef = new SoftReference<V2RayVpnRef>(this);
        V2RayPoint point = V2RayState.point;
        if (!point.getIsRunning()) {
            VPNLog.setState(R.string.state_connecting);
            point.setConfigureFileContent(telrizoApplication.prefs.getString("Trojan", ""));
            try {
                point.runLoop(false);
            } catch (Exception e) {
                VPNLog.logInfo("<font color=#FF0000>V2Ray: " + e.getMessage() + "</font>");
                stop(true);
            }
        }
        return START_NOT_STICKY;
    }

    public void stop(boolean stopService) {
        V2RayState.point.stopLoop();
        if (stopService) {
            stopSelf();
        }
    }
}
