// Stand-in for the User Messaging Platform (consent) entry point under the name the code uses:
// there is no consent server here; consent is not required and no form is available.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

import ui.ConsentError;
import ui.ConsentFormLoadFailureListener;
import ui.ConsentFormLoadListener;

public final class zza {
    public static final zzj information = new zzj();

    public final Context context;

    public zza(Context context) {
        this.context = context;
    }

    public static zza zza(Context context) {
        return new zza(context);
    }

    /** The consent information. */
    public zzj zzb() {
        return information;
    }

    /** The form loader. */
    public FormLoader zzc() {
        return new FormLoader();
    }

    public static final class FormLoader {
        /** No form is available, so every load fails. */
        public void zzb(ConsentFormLoadListener onLoaded, ConsentFormLoadFailureListener onFailed) {
            onFailed.onConsentFormLoadFailure(new ConsentError(3, "No available form can be built."));
        }
    }
}
