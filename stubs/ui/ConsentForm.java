// Stand-in for the User Messaging Platform's consent form: nothing to show here, so showing it
// dismisses it at once.
package ui;

import android.app.Activity;

public final class ConsentForm {
    public void show(Activity activity, ConsentDismissListener onDismissed) {
        // Calls back before show returns; the User Messaging Platform waits until the form is
        // closed.
        onDismissed.reloadConsentInfo();
    }
}
