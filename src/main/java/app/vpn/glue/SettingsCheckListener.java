/*
 * Saves a SettingsActivity switch state to the preference picked by kind at construction. Each
 * case turns the boolean into "true" or "false", passes it through AppPreferences.encodeValue and
 * commits it on the settings' SharedPreferences before returning. Some switches also reach
 * MainActivity statics: VIP mode resets and reapplies the server selection, and the custom server
 * and tweak switches toggle the matching picker buttons. Kinds outside 0 to 9 do nothing.
 */
package app.vpn.glue;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.Toast;

import app.settings.AppPreferences;
import com.telrizo.altaufikvpn.activities.MainActivity;
import com.telrizo.altaufikvpn.activities.SettingsActivity;

/**
 * Cases 0 to 9 each write one SettingsActivity preference.
 */
public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    // Selects which setting the switch controls.
    public final int kind;
    /**
     * Typed as KeyEvent.Callback, yet every case casts it to SettingsActivity, so any other target
     * throws ClassCastException on the first change.
     */
    public final KeyEvent.Callback target;

    public SettingsCheckListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.kind;
        KeyEvent.Callback callback = this.target;
        switch (i) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) callback;
                AppPreferences appPreferences = settingsActivity.settingsPrefs;
                SharedPreferences.Editor edit = appPreferences.sharedPreferences.edit();
                edit.putString("exclude_apps", AppPreferences.encodeValue(appPreferences, Boolean.toString(z)));
                // commit writes synchronously on the calling thread, and its success result is
                // ignored.
                edit.commit();
                return;
            case 1:
                SettingsActivity settingsActivity2 = (SettingsActivity) callback;
                // The hint toast appears only when hotshare is turned on; turning it off saves
                // silently.
                if (z) {
                    Toast.makeText(settingsActivity2, "Turn on hotspot and connect VPN to use hotshare feature", Toast.LENGTH_LONG).show();
                }
                AppPreferences appPreferences2 = settingsActivity2.settingsPrefs;
                SharedPreferences.Editor edit2 = appPreferences2.sharedPreferences.edit();
                edit2.putString("hotshare", AppPreferences.encodeValue(appPreferences2, Boolean.toString(z)));
                edit2.commit();
                return;
            case 2:
                AppPreferences appPreferences3 = ((SettingsActivity) callback).settingsPrefs;
                SharedPreferences.Editor edit3 = appPreferences3.sharedPreferences.edit();
                // The DNS and UDP forwarder switches only store their flags; nothing else is
                // updated here.
                edit3.putString("dns_forwarder", AppPreferences.encodeValue(appPreferences3, Boolean.toString(z)));
                edit3.commit();
                return;
            case 3:
                AppPreferences appPreferences4 = ((SettingsActivity) callback).settingsPrefs;
                SharedPreferences.Editor edit4 = appPreferences4.sharedPreferences.edit();
                edit4.putString("udp_forwarder", AppPreferences.encodeValue(appPreferences4, Boolean.toString(z)));
                edit4.commit();
                return;
            case 4:
                AppPreferences appPreferences5 = ((SettingsActivity) callback).settingsPrefs;
                SharedPreferences.Editor edit5 = appPreferences5.sharedPreferences.edit();
                // Only the flag is stored; no wakelock is taken or released here.
                edit5.putString("cpu_wakelock", AppPreferences.encodeValue(appPreferences5, Boolean.toString(z)));
                edit5.commit();
                return;
            case 5:
                SettingsActivity settingsActivity3 = (SettingsActivity) callback;
                AppPreferences appPreferences6 = settingsActivity3.settingsPrefs;
                SharedPreferences.Editor edit6 = appPreferences6.sharedPreferences.edit();
                edit6.putString("use_vip", AppPreferences.encodeValue(appPreferences6, Boolean.toString(z)));
                edit6.commit();
                // After the VIP flag, the saved server position is reset to 0, stored as "0", so a
                // position picked under the other mode is not kept.
                AppPreferences appPreferences7 = settingsActivity3.settingsPrefs;
                SharedPreferences.Editor edit7 = appPreferences7.sharedPreferences.edit();
                edit7.putString("ServerPos", AppPreferences.encodeValue(appPreferences7, Integer.toString(0)));
                edit7.commit();
                // Server 0 is applied before refreshConfigViews, so the redrawn views show it.
                MainActivity.applyServerSelection(0);
                MainActivity.refreshConfigViews();
                return;
            case 6:
                AppPreferences appPreferences8 = ((SettingsActivity) callback).settingsPrefs;
                SharedPreferences.Editor edit8 = appPreferences8.sharedPreferences.edit();
                edit8.putString("custom_server", AppPreferences.encodeValue(appPreferences8, Boolean.toString(z)));
                edit8.commit();
                // Turning custom server on disables the server button and turning it off enables
                // it; the static button must already exist, or this throws.
                MainActivity.serverButton.setEnabled(!z);
                return;
            case 7:
                AppPreferences appPreferences9 = ((SettingsActivity) callback).settingsPrefs;
                SharedPreferences.Editor edit9 = appPreferences9.sharedPreferences.edit();
                edit9.putString("custom_tweak", AppPreferences.encodeValue(appPreferences9, Boolean.toString(z)));
                edit9.commit();
                // The same rule holds for the tweak button: a custom tweak disables the tweak
                // picker.
                MainActivity.tweakButton.setEnabled(!z);
                return;
            case 8:
                AppPreferences appPreferences10 = ((SettingsActivity) callback).settingsPrefs;
                SharedPreferences.Editor edit10 = appPreferences10.sharedPreferences.edit();
                // The sound and vibrate switches only store their flags.
                edit10.putString("is_sound", AppPreferences.encodeValue(appPreferences10, Boolean.toString(z)));
                edit10.commit();
                return;
            case 9:
                AppPreferences appPreferences11 = ((SettingsActivity) callback).settingsPrefs;
                SharedPreferences.Editor edit11 = appPreferences11.sharedPreferences.edit();
                edit11.putString("is_vibrate", AppPreferences.encodeValue(appPreferences11, Boolean.toString(z)));
                edit11.commit();
                return;
        }
    }
}
