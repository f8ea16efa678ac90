// Moved aside verbatim from app/vpn/glue/MultiServiceConnection.java (PLAN.md §2.2): kinds 2 and 3
// of the merged connection (library service hosts). Nothing in the program creates them. Not compiled.
package app.vpn.glue;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import binding.VpnServiceBinder;
import com.telrizo.altaufikvpn.activities.MainActivity;
import config.ConfigUpdateAction;
import remote.ServiceConnectedTask;
import remote.ServiceDisconnectedTask;
import remote.ServiceHost;
import services.ServiceDisconnectedRunnable;
import services.ServiceHolder;
import tasks.ServiceConnectedRunnable;

/**
 * One connection class serves four owner types; kind picks the cast applied to target, so a
 * mismatched pair throws ClassCastException once the service connects.
 */
public final class MultiServiceConnection implements ServiceConnection {
    // Selects which kind of owner the target is and how it is notified.
    public final int kind;
    /**
     * Cast to ServiceHost when kind is 2 and to ServiceHolder for any other kind; the posted tasks
     * are given this connection, not the target.
     */
    public final Object target;

    public MultiServiceConnection(Object service, int i) {
        this.kind = i;
        this.target = service;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // kind and target are read once into locals; both are final, so each callback sees the
        // pair fixed at construction.
        int i = this.kind;
        Object obj = this.target;
        // Only 2 has its own case; every other value, 3 included, goes to default.
        switch (i) {
            case 2:
                ServiceHost serviceHost = (ServiceHost) obj;
                // componentName fills the %s of the debug message; the binder is not logged.
                serviceHost.logger.debug("ServiceConnectionImpl.onServiceConnected(%s)", componentName);
                // Android delivers this callback on the main thread; posting moves the work onto
                // the owner's handler, after whatever that handler already has queued.
                serviceHost.getHandler().post(new ServiceConnectedTask(this, iBinder));
                return;
            default:
                ServiceHolder serviceHolder = (ServiceHolder) obj;
                serviceHolder.logger.debug("ServiceConnectionImpl.onServiceConnected(%s)", componentName);
                // Same steps as case 2 for a ServiceHolder: its handler later runs a
                // ServiceConnectedRunnable holding this connection and the binder as received.
                serviceHolder.getHandler().post(new ServiceConnectedRunnable(this, iBinder));
                return;
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        int i = this.kind;
        Object obj = this.target;
        // The same kind split as onServiceConnected, so a connection always pairs its connect and
        // disconnect tasks on one owner's handler.
        switch (i) {
            case 2:
                ServiceHost serviceHost = (ServiceHost) obj;
                serviceHost.logger.debug("ServiceConnectionImpl.onServiceDisconnected(%s)", componentName);
                // Disconnect mirrors connect: cases 0 and 1 clear state at once, the others queue
                // a task on the same handler, behind any pending connect task.
                serviceHost.getHandler().post(new ServiceDisconnectedTask(this, 1));
                return;
            default:
                ServiceHolder serviceHolder = (ServiceHolder) obj;
                serviceHolder.logger.debug("ServiceConnectionImpl.onServiceDisconnected(%s)", componentName);
                // Both disconnect tasks get the constant 1 alongside this connection, where the
                // connect tasks get the binder.
                serviceHolder.getHandler().post(new ServiceDisconnectedRunnable(this, 1));
                return;
        }
    }
}
