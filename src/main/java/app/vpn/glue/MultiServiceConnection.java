package app.vpn.glue;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import binder.VpnServiceBinder;
import com.telrizo.altaufikvpn.activities.MainActivity;
import config.ConfigUpdateAction;

/**
 * One connection class serves two owner types; kind picks the cast applied to target, so a
 * mismatched pair throws ClassCastException once the service connects.
 */
public final class MultiServiceConnection implements ServiceConnection {
    // Selects which kind of owner the target is and how it is notified.
    public final int kind;
    public final Object target;

    public MultiServiceConnection(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((MainActivity) obj).serviceBound = true;
                return;
            // This cast needs the bound service to return a VpnServiceBinder from onBind; any
            // other binder fails here.
            case 1:
                ((ConfigUpdateAction) obj).binder = (VpnServiceBinder) iBinder;
                return;
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((MainActivity) obj).serviceBound = false;
                return;
            case 1:
                ((ConfigUpdateAction) obj).binder = null;
                return;
        }
    }
}
