package listeners;

import com.google.android.gms.tasks.OnSuccessListener;
import com.telrizo.altaufikvpn.util.UpdateManager;

import app.update.UpdateInfo;
import ui.ConsentError;
import ui.ConsentFormLoadFailureListener;

/**
 * kind 12: a consent form that fails to load is dropped. kind 15: the update-info listener of
 * UpdateManager.onResume, which offers the restart once a flexible update has been downloaded.
 */
public final class ConsentErrorListener implements ConsentFormLoadFailureListener, OnSuccessListener<Object> {
    public final int kind;

    public ConsentErrorListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onConsentFormLoadFailure(ConsentError error) {
    }

    @Override
    public final void onSuccess(Object result) {
        // 11: downloaded
        if (((UpdateInfo) result).installStatus() == 11) {
            UpdateManager.showUpdateSnackbar(UpdateManager.instance);
        }
    }
}
