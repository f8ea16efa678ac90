/*
 * Reads the two fields of the VIP screen, writes them through the ServerPrefs editor, confirms
 * with a toast and closes the screen.
 */
package app.vpn.glue;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.settings.ServerPrefs;
import com.telrizo.altaufikvpn.R;
import com.telrizo.altaufikvpn.activities.VIPLoginActivity;

/**
 * Login button of the VIP screen (kind 0): saves the VIP account that ServerPrefs uses while VIP
 * is on, then goes back.
 */
public final class VipLoginClickListener implements View.OnClickListener {
    public final int kind;
    public final VIPLoginActivity activity;
    public final ServerPrefs serverPrefs;

    public VipLoginClickListener(VIPLoginActivity activity, ServerPrefs serverPrefs, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.serverPrefs = serverPrefs;
    }

    @Override
    public final void onClick(View view) {
        String username = ((EditText) activity.findViewById(R.id.settings_username)).getText().toString();
        String password = ((EditText) activity.findViewById(R.id.settings_password)).getText().toString();
        // Both values are written even when empty, so an empty field replaces a saved account;
        // commit runs before the toast is shown.
        serverPrefs.editor.putString("VIPUSERNAME", username).putString("VIPPASSWORD", password).commit();
        Toast.makeText(activity, "VIP account saved", Toast.LENGTH_SHORT).show();
        activity.onBackPressed();
    }
}
