/*
 * Checks a downloaded config against the stored version and offers it to the user when it is
 * newer. onStart shows the progress dialog, and onSuccess, onError and onCancelled each dismiss
 * it. The silent flag decides whether the dialog and toasts appear at all. useVip picks which
 * stored version, regular or VIP, is compared. A newer config is handed on in the encoded form it
 * was received in to ConfigUpdateConfirmListener, which reads this object's fields when the user
 * confirms.
 */
package com.telrizo.altaufikvpn;

import android.app.ProgressDialog;
import android.widget.Toast;

import f2.b_2;

import task.HttpTask;

import net.telrizo.altaufikvpn.R;

import util.ConfigDecoder;

import org.json.JSONObject;

public class ConfigUpdateCallback implements HttpTask.HttpTaskListener {

    public final MainActivity activity;
    /**
     * When true, no dialog or toast is shown, so the background checks from onResume and the VIP
     * switch stay invisible.
     */
    public final boolean silent;
    public final ProgressDialog dialog;
    public final boolean useVip;

    public ConfigUpdateCallback(MainActivity activity, boolean silent, ProgressDialog dialog, boolean useVip) {
        this.activity = activity;
        this.silent = silent;
        this.dialog = dialog;
        this.useVip = useVip;
    }

    @Override
    public void onSuccess(String configJson) {
        if (!silent) {
            dialog.dismiss();
        }

        try {
            // Any failure here, whether in decoding, parsing or a missing Version key, falls to
            // the catch and is reported through onError.
            JSONObject configObject = new JSONObject(ConfigDecoder.decode(configJson));
            double newVersion = Double.parseDouble(configObject.getString("Version"));
            double currentVersion = Double.parseDouble(useVip ? activity.tunnelConfig.getVipConfigVersion() : activity.tunnelConfig.getConfigVersion());

            // Versions compare as decimal numbers: received "2.5" against stored "2.4" offers the
            // update, while an equal value counts as already current.
            if (newVersion <= currentVersion) {
                if (!silent) {
                    Toast.makeText(activity, "You Using The Latest Config Update!", Toast.LENGTH_SHORT).show();
                }
            } else {
                new b_2.b_3(activity)
                        .d(configObject.getString("Message"))
                        .e(useVip ? R.drawable.pic3 : R.drawable.pic4)
                        .g("")
                        .b(new ConfigUpdateConfirmListener(this, configJson, configObject)
                        ).j();
            }

        } catch (Exception e) {
            onError(configJson);
        }
    }

    @Override
    public void onStart() {
        if (!silent) {
            dialog.show();
        }
    }

    @Override
    public void onCancelled() {
        if (!silent) {
            dialog.dismiss();
        }
    }

    @Override
    public void onError(String response) {
        if (!silent) {
            dialog.dismiss();
            Toast.makeText(activity, "Please Check Your Internet Connection !", Toast.LENGTH_SHORT).show();
        }
    }
}
