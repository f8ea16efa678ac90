/*
 * Handles a MainActivity dialog action chosen by kind, and a successful consent-info update. Kind
 * 0 saves the spinner's country choice, resets the tweak to its first entry and refreshes the
 * config views before dismissing the dialog; any other kind finishes the activity and those
 * beneath it in its task. A successful consent update loads the form only if one is available.
 */
package app.vpn.glue;

import android.content.SharedPreferences;

import actions.DialogActionListener;
import com.google.android.gms.internal.consent_sdk.zza;
import com.telrizo.altaufikvpn.activities.MainActivity;
import listeners.ConsentErrorListener;
import ui.AlertDialogBuilder;
import ui.ConsentInfoUpdateListener;

import java.util.HashMap;

public final class ConsentUpdateHandler implements DialogActionListener, ConsentInfoUpdateListener {
    // Selects what the dialog action does.
    public final int kind;
    public final MainActivity activity;

    public ConsentUpdateHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // actions.DialogActionListener
    public void onDialogAction(AlertDialogBuilder alertDialogBuilder) {
        int i = this.kind;
        MainActivity activity = this.activity;
        switch (i) {
            case 0:
                SharedPreferences.Editor edit = MainActivity.prefs.edit();
                // Spinner position 0 stores all_countries as true; any other position stores
                // false.
                boolean allCountries = true;
                if (activity.spinner.getSelectedItemPosition() != 0) {
                    allCountries = false;
                }
                // Each commit writes synchronously through its own editor, so the four values are
                // saved in order.
                edit.putBoolean("all_countries", allCountries).commit();
                MainActivity.prefs.edit().putInt("CountrySpin", activity.spinner.getSelectedItemPosition()).commit();
                // The country is the lowercase FLAG of the connectionList row at the spinner
                // position; a row without FLAG throws a NullPointerException.
                MainActivity.prefs.edit().putString("Country", ((String) ((HashMap) activity.connectionList.get(activity.spinner.getSelectedItemPosition())).get("FLAG")).toLowerCase()).commit();
                MainActivity.prefs.edit().putInt("TweakPos", 0).commit();
                activity.applyTweakSelection(0);
                MainActivity.refreshConfigViews();
                alertDialogBuilder.dismiss();
                return;
            default:
                activity.finishAffinity();
                return;
        }
    }

    @Override // ui.ConsentInfoUpdateListener
    public void onConsentInfoUpdateSuccess() {
        MainActivity activity = this.activity;
        if (activity.consentInformation.isConsentFormAvailable()) {
            zza.zza(activity).zzc().zzb(new ConsentFormHandler(activity), new ConsentErrorListener(12));
        }
    }
}
