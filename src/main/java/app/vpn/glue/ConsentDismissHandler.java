/*
 * Passed as the dismiss listener when ConsentFormHandler shows the form. Its reloadConsentInfo
 * loads the form again through a new ConsentFormHandler, which shows it only while the consent
 * status is 2, so the form can keep returning until that status changes.
 */
package app.vpn.glue;

import com.google.android.gms.internal.consent_sdk.zza;
import com.telrizo.altaufikvpn.activities.MainActivity;
import listeners.ConsentErrorListener;
import ui.ConsentDismissListener;

public final class ConsentDismissHandler implements ConsentDismissListener {
    public final ConsentFormHandler parent;

    public ConsentDismissHandler(ConsentFormHandler consentFormHandler) {
        this.parent = consentFormHandler;
    }

    public final void reloadConsentInfo() {
        ConsentFormHandler consentFormHandler = this.parent;
        consentFormHandler.activity.consentInformation.getConsentStatus();
        MainActivity mainActivity = this.parent.activity;
        zza.zza(mainActivity).zzc().zzb(new ConsentFormHandler(mainActivity), new ConsentErrorListener(12));
    }
}
