/*
 * Publishes the SSH tunnel service obtained from its MyBinder into BaseVpnActivity.sshService when
 * bound and nulls it on disconnect, so stopVpn's injector branch then skips the SSH disconnect.
 */
package app.vpn.glue;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.bitvise.SSHTunnelService;

public final class SshTunnelServiceConnection implements ServiceConnection {
    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        BaseVpnActivity.sshService = ((SSHTunnelService.MyBinder) iBinder).getService();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        BaseVpnActivity.sshService = null;
    }
}
