/*
 * Receives VPN state callbacks from the tunnel logger and posts each one to the main activity's
 * handler, so ConnectionStateRunnable runs on that handler's thread, not the caller's.
 */
package app.vpn.glue;

import com.telrizo.altaufikvpn.activities.MainActivity;
import com.technore.tunnel.logger.VPNLog;

public final class VpnStateListener implements VPNLog.StateListener {
    public final MainActivity activity;

    public VpnStateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void updateState(int state) {
        activity.handler.post(new ConnectionStateRunnable(this, state));
    }
}
