/*
 * Applies a confirmed config update. It saves the received text to the regular or VIP slot and
 * records the new version, so later checks treat it as current. It then rebuilds the server and
 * tweak lists and restarts MainActivity with its own intent so the change shows.
 */
package com.telrizo.altaufikvpn;

import c2.b_2;
import c2.f_2;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUpdateConfirmListener implements f_2.n_2 {

    public final ConfigUpdateCallback callback;
    public final String configJson;
    public final JSONObject configObject;

    public ConfigUpdateConfirmListener(ConfigUpdateCallback callback, String configJson, JSONObject configObject) {
        this.callback = callback;
        this.configJson = configJson;
        this.configObject = configObject;
    }

    @Override
    public void a(f_2 dialog, b_2 which) {
        try {
            if (callback.useVip) {
                // useVip picks slot "2", otherwise slot "1". WSDomain is taken only from regular
                // configs, and only when the key is present.
                callback.activity.configStore.saveConfig("2", configJson);
                callback.activity.tunnelConfig.setVipConfigVersion(configObject.getString("Version"));
            } else {
                callback.activity.configStore.saveConfig("1", configJson);
                callback.activity.tunnelConfig.setConfigVersion(configObject.getString("Version"));
                if (configObject.has("WSDomain")) {
                    callback.activity.tunnelConfig.setWsDomain(configObject.getString("WSDomain"));
                }
            }

            callback.activity.refreshLists();
            callback.activity.finish();
            callback.activity.startActivity(callback.activity.getIntent());

        } catch (JSONException ignored) {
        }
    }
}
