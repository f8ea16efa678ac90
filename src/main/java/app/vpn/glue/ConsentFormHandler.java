/*
 * Acts for MainActivity in two ways: when the consent form loads, it shows the form with a
 * ConsentDismissHandler that reloads it afterwards, and as a dialog action it runs pm clear on its
 * own package.
 */
package app.vpn.glue;

import actions.DialogActionListener;
import com.telrizo.altaufikvpn.activities.MainActivity;
import ui.AlertDialogBuilder;
import ui.ConsentForm;
import ui.ConsentFormLoadListener;

public final class ConsentFormHandler implements DialogActionListener, ConsentFormLoadListener {
    public final MainActivity activity;

    public ConsentFormHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override // actions.DialogActionListener
    public void onDialogAction(AlertDialogBuilder alertDialogBuilder) {
        // Clears all of the app's data.
        try {
            // The command is started without waiting for it, and a failure to start it is ignored.
            Runtime.getRuntime().exec("pm clear " + this.activity.getPackageName());
        } catch (Exception unused) {
        }
    }

    @Override // ui.ConsentFormLoadListener
    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
        MainActivity activity = this.activity;
        if (activity.consentInformation.getConsentStatus() == 2) {
            consentForm.show(activity, new ConsentDismissHandler(this));
        }
    }
}
