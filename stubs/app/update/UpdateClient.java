// Stand-in for Play in-app update's update manager: there is no Play Store here, so the update
// info always says that no update is available, no update flow starts and completing one fails.
package app.update;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class UpdateClient {
    public final Context context;
    public final Listeners listeners = new Listeners();

    public UpdateClient(Context context) {
        this.context = context;
    }

    public Task<UpdateInfo> getUpdateInfo() {
        return Tasks.forResult(new UpdateInfo(UpdateInfo.UPDATE_NOT_AVAILABLE, 0));
    }

    public boolean startUpdateFlowForResult(UpdateInfo info, int updateType, Activity activity, int requestCode) {
        return false;
    }

    public Task<Void> completeUpdate() {
        return Tasks.forException(new ApiException(new Status(-1)));
    }

    public static final class Listeners {
        public final Set<Object> registered = new HashSet<>();

        public void unregister(Object listener) {
            registered.remove(listener);
        }
    }
}
