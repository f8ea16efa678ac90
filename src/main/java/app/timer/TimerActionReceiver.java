/*
 * One receiver object per action, told apart by kind; onReceive acts on the TimerService it was
 * built with and on the shared TimerSingleton.
 */
package app.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrizo.altaufikvpn.timer.TimerService;

import java.beans.PropertyChangeEvent;

/**
 * The timer service's receivers, one per action: 0 change state (pause or resume the countdown),
 * 1 reset the remaining time, 2 exit (stop the service).
 */
public final class TimerActionReceiver extends BroadcastReceiver {
    public final TimerService service;
    public final int kind;

    public TimerActionReceiver(TimerService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                // A non-null timer is cancelled and cleared. With no timer, the service instead
                // gets a state_changed event going from false to true.
                if (service.timer != null) {
                    service.timer.cancel();
                    service.timer = null;
                } else {
                    service.propertyChange(new PropertyChangeEvent(this, "state_changed", false, true));
                }
                return;
            case 1:
                TimerSingleton.getInstance().reset();
                return;
            // Any kind other than 0 or 1 stops the service.
            default:
                service.stopSelf();
        }
    }
}
