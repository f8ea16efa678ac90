package updates;

import com.google.android.gms.tasks.OnSuccessListener;
import com.telrizo.altaufikvpn.util.UpdateManager;

import app.update.UpdateInfo;

/** kind 27: starts the update flow of the manager's update type when an update is available. */
public final class UpdateSuccessListener implements OnSuccessListener<Object> {
    public final UpdateManager manager;
    public final int kind;

    public UpdateSuccessListener(UpdateManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        UpdateInfo info = (UpdateInfo) result;
        // 2: update available
        if (info.updateAvailability() == 2) {
            manager.appUpdateManager.startUpdateFlowForResult(info, manager.updateType, manager.activityRef.get(), 1);
        }
    }
}
