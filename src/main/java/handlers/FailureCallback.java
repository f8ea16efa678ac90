package handlers;

import ui.ConsentError;
import ui.ConsentInfoUpdateFailureListener;

/** kind 12: a failed consent-info update is dropped. */
public final class FailureCallback implements ConsentInfoUpdateFailureListener {
    public final int kind;

    public FailureCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onConsentInfoUpdateFailure(ConsentError error) {
    }
}
