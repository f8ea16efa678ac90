/*
 * Publishes the UDP service from its MyBinder into BaseVpnActivity.udpService when bound and nulls
 * it on disconnect, after which stopVpn no longer calls stopAll on it.
 */
package app.vpn.glue;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.technore.tunnel.udp.UDPService;

public final class UdpServiceConnection implements ServiceConnection {
    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        BaseVpnActivity.udpService = ((UDPService.MyBinder) iBinder).getService();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        BaseVpnActivity.udpService = null;
    }
}
