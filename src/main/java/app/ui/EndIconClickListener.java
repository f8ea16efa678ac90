/*
 * Click listener that asks the UpdateManager's app update manager to finish installing an update
 * that has already been downloaded.
 */
package app.ui;

import android.view.View;

import com.telrizo.altaufikvpn.util.UpdateManager;

/** kind 10: the RESTART action of the update bar installs the downloaded update. */
public final class EndIconClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public EndIconClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * target must be an UpdateManager, or the cast throws on the first click.
     */
    @Override
    public final void onClick(View view) {
        ((UpdateManager) target).appUpdateManager.completeUpdate();
    }
}
