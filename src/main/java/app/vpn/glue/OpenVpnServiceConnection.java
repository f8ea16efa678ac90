/*
 * Stores the OpenVPN service from its LocalBinder in BaseVpnActivity.openVpnService when bound and
 * nulls it on disconnect, after which isVpnRunning and stopVpn treat OpenVPN as inactive.
 */
package app.vpn.glue;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.technore.tunnel.openvpn.OpenVPNService;

public final class OpenVpnServiceConnection implements ServiceConnection {
    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        BaseVpnActivity.openVpnService = ((OpenVPNService.LocalBinder) iBinder).getService();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        BaseVpnActivity.openVpnService = null;
    }
}
