/*
 * Handles the result of a remote config fetch: the payload is base64-decrypted into JSON, its
 * Version is compared with the stored free or VIP version, and a newer config is offered in a
 * dialog whose Update button hands it to ConfigUpdateAction. onStart shows the progress dialog
 * that onResult, onCancel and onError dismiss, unless silent is set; silent also suppresses every
 * toast.
 */
package app.vpn.glue;

import android.widget.Toast;

import app.settings.PasswordDecryptor;
import com.telrizo.altaufikvpn.activities.MainActivity;
import config.ConfigUpdateAction;
import tunnel.ResultCallback;
import ui.AlertDialogBuilder;

import org.json.JSONObject;

public final class ConfigUpdateCallback implements ResultCallback {
    /**
     * When true, dialog is never dereferenced, so it need not be set.
     */
    public boolean silent;
    public boolean useVip;
    /**
     * Both are held as Object and cast at each use, to AlertDialogBuilder and to MainActivity.
     */
    public Object dialog;
    public Object activity;

    @Override // tunnel.ResultCallback
    public void onResult(String payload) {
        JSONObject config;
        double remoteVersion;
        double currentVersion;
        if (!this.silent) {
            ((AlertDialogBuilder) this.dialog).dismiss();
        }
        // A payload that fails to decode, isn't JSON or lacks Version ends the update as an error.
        try {
            config = new JSONObject(PasswordDecryptor.decryptBase64(payload));
            remoteVersion = Double.valueOf(config.getString("Version")).doubleValue();
        } catch (Exception e) {
            onError();
            return;
        }
        try {
            if (this.useVip) {
                // A missing stored version counts as "1.0", so any remote Version above 1.0 is
                // offered on first run.
                currentVersion = Double.valueOf(MainActivity.configStore.prefs.getString("CurrentVIPConfigVersion", "1.0")).doubleValue();
            } else {
                currentVersion = Double.valueOf(MainActivity.configStore.prefs.getString("CurrentConfigVersion", "1.0")).doubleValue();
            }
            // Equal versions count as current: remote 1.0 against stored 1.0 gives the
            // latest-config toast and no dialog.
            if (remoteVersion <= currentVersion) {
                if (!this.silent) {
                    Toast.makeText((MainActivity) this.activity, "You Are Using The Latest Config Update!", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder((MainActivity) this.activity);
            String header = "REMOTE UPDATE - FREE";
            if (this.useVip) {
                header = "REMOTE UPDATE - VIP";
            }
            alertDialogBuilder.setHeader(header, true);
            // A missing Message throws here, and the catch below drops the dialog without notice.
            alertDialogBuilder.setMessage(config.getString("Message"));
            alertDialogBuilder.setPositiveButton("Update", new ConfigUpdateAction(this, payload, config));
            alertDialogBuilder.show();
        } catch (Exception e2) {
        }
    }

    @Override // tunnel.ResultCallback
    public void onStart() {
        if (!this.silent) {
            ((AlertDialogBuilder) this.dialog).show();
        }
    }

    @Override // tunnel.ResultCallback
    public void onCancel() {
        if (!this.silent) {
            ((AlertDialogBuilder) this.dialog).dismiss();
        }
    }

    @Override // tunnel.ResultCallback
    public void onError() {
        if (!this.silent) {
            ((AlertDialogBuilder) this.dialog).dismiss();
            Toast.makeText((MainActivity) this.activity, "Please Check Your Internet Connection !", Toast.LENGTH_SHORT).show();
        }
    }
}
