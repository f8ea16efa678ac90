package config;

import actions.DialogActionListener;
import app.vpn.glue.ConfigUpdateCallback;
import com.telrizo.altaufikvpn.activities.MainActivity;
import ui.AlertDialogBuilder;

import org.json.JSONObject;

/**
 * The Update button of the config-update dialog: stores the new config and its version and
 * refreshes the main screen. kind 18 holds the hotshare service binding of the main screen.
 */
public final class ConfigUpdateAction implements DialogActionListener {
    public final int kind;
    public final ConfigUpdateCallback callback;
    public final String payload;
    public final JSONObject config;
    public Object serviceConnection;
    public Object context;
    public Object binder;

    public ConfigUpdateAction(int kind) {
        this.kind = kind;
        this.callback = null;
        this.payload = null;
        this.config = null;
    }

    public ConfigUpdateAction(ConfigUpdateCallback callback, String payload, JSONObject config) {
        this.kind = 0;
        this.callback = callback;
        this.payload = payload;
        this.config = config;
    }

    @Override
    public void onDialogAction(AlertDialogBuilder alertDialogBuilder) {
        try {
            // The dialog's header tells which config this is, so the update lands in that slot.
            config.put("VIP", callback.useVip);
            MainActivity.databaseHelper.saveConfig(config.toString());
            if (callback.useVip) {
                MainActivity.configStore.editor.putString("CurrentVIPConfigVersion", config.getString("Version")).apply();
            } else {
                MainActivity.configStore.editor.putString("CurrentConfigVersion", config.getString("Version")).apply();
                if (config.has("WSDomain")) {
                    MainActivity.configStore.editor.putString("WSDomain", config.getString("WSDomain")).apply();
                }
            }
            // The lists are replaced, so the picks restart at the first entry, as the VIP box does.
            MainActivity.prefs.edit().putInt("ServerPos", 0).putInt("TweakPos", 0).commit();
            MainActivity.applyServerSelection(0);
            ((MainActivity) callback.activity).applyTweakSelection(0);
            MainActivity.refreshConfigViews();
        } catch (Exception e) {
        }
        alertDialogBuilder.dismiss();
    }
}
