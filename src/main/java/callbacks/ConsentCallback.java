/*
 * One class fills both listener roles, depending on where it is registered, and both handlers
 * return without acting.
 */
package callbacks;

import ui.ConsentError;
import ui.ConsentInfoUpdateFailureListener;
import ui.ConsentInfoUpdateListener;

/** kind 11: the first consent-info update needs nothing more; kind 12: a failed update is dropped. */
public final class ConsentCallback implements ConsentInfoUpdateListener, ConsentInfoUpdateFailureListener {
    public final int kind;

    public ConsentCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
    }

    @Override
    public final void onConsentInfoUpdateFailure(ConsentError error) {
    }
}
