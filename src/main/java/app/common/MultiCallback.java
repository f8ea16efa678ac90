/*
 * Receives the result of an update check and, when that result says an update is in progress,
 * hands it back to the UpdateManager's app update manager so the update flow shows again on the
 * manager's activity.
 */
package app.common;

import com.google.android.gms.tasks.OnSuccessListener;
import com.telrizo.altaufikvpn.util.UpdateManager;

import app.update.UpdateInfo;

/**
 * Holds the context that the update component is built on; as the update-info listener of an
 * UpdateManager it resumes an immediate update that the app had started.
 */
public final class MultiCallback implements OnSuccessListener<Object> {
    public final Object target;

    public MultiCallback(Object target) {
        this.target = target;
    }

    @Override
    public final void onSuccess(Object result) {
        // Both casts assume the listener was registered with an UpdateManager target and receives
        // UpdateInfo results; any other type throws ClassCastException.
        UpdateManager manager = (UpdateManager) target;
        UpdateInfo info = (UpdateInfo) result;
        // 3: an update started by the app is in progress
        if (info.updateAvailability() == 3) {
            // Request code 1 is the code the activity receives in its result for this flow.
            manager.appUpdateManager.startUpdateFlowForResult(info, manager.updateType, manager.activityRef.get(), 1);
        }
    }
}
