// Stand-in for the User Messaging Platform's consent information under the name the code uses:
// every update succeeds with status 1 (not required) and no form available.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import support.ConsentRequest;
import ui.ConsentInfoUpdateFailureListener;
import ui.ConsentInfoUpdateListener;

public final class zzj {
    public static final int NOT_REQUIRED = 1;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequest request, ConsentInfoUpdateListener onUpdated,
                                         ConsentInfoUpdateFailureListener onFailed) {
        // Success comes before this call returns; the real SDK answers later.
        onUpdated.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return NOT_REQUIRED;
    }

    public boolean isConsentFormAvailable() {
        return false;
    }
}
