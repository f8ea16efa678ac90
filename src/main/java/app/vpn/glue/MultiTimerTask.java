/*
 * Timer task whose tick depends on kind, with target cast to the matching owner. Kind 0 runs a
 * TaskRunner on MainActivity's UI thread, kind 1 posts one to the ConnectionTimer's handler, and
 * any other kind refreshes the TimerService notification.
 */
package app.vpn.glue;

import android.os.Handler;

import app.dispatch.TaskRunner;
import com.telrizo.altaufikvpn.activities.MainActivity;
import com.telrizo.altaufikvpn.timer.TimerService;
import ui.ConnectionTimer;
import app.timer.TimerSingleton;

import java.util.TimerTask;

public final class MultiTimerTask extends TimerTask {
    // Selects which kind of owner the target is and what a tick does.
    public final int kind;
    public final Object target;

    public MultiTimerTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((MainActivity) this.target).runOnUiThread(new TaskRunner(this, 13));
                return;
            case 1:
                // Before the handler exists, the tick is dropped, not queued.
                Handler handler = (Handler) ((ConnectionTimer) this.target).handler;
                if (handler != null) {
                    handler.post(new TaskRunner(this, 18));
                    return;
                }
                return;
            default:
                // Once remainingMillis reaches 0, the tick leaves the notification as it is.
                if (TimerSingleton.remainingMillis > 0) {
                    TimerService.updateNotification((TimerService) this.target);
                    return;
                }
                return;
        }
    }
}
