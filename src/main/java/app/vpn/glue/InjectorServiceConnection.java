/*
 * Publishes the bound injector service, read from the binder's service field, into
 * BaseVpnActivity.injectorService, and nulls it on disconnect so that stopVpn then skips stopping
 * it.
 */
package app.vpn.glue;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import tunnel.InjectorBinder;

public final class InjectorServiceConnection implements ServiceConnection {
    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        BaseVpnActivity.injectorService = ((InjectorBinder) iBinder).service;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        BaseVpnActivity.injectorService = null;
    }
}
