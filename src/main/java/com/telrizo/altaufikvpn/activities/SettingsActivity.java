/*
 * Shows the settings screen, with a checkbox for each boolean preference. Each checkbox first
 * takes its stored value from the application-wide preferences, and only then gets a change
 * listener. Buttons open the config screens for VIP, custom server, custom tweak, excluded apps
 * and hotshare. Each listener gets this activity and an integer that differs from the integers of
 * the other instances of its class.
 */
package com.telrizo.altaufikvpn.activities;

import android.os.Bundle;
import android.widget.CheckBox;

import com.telrizo.altaufikvpn.R;
import com.telrizo.altaufikvpn.telrizoApplication;

import androidx.appcompat.app.AppCompatActivity;

import app.vpn.glue.SettingsCheckListener;
import app.vpn.glue.SettingsClickListener;

import app.settings.AppPreferences;

public class SettingsActivity extends AppCompatActivity {

  /**
   * Set from the application-wide preferences in onCreate, and null until then.
   */
  public AppPreferences settingsPrefs;

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_settings);
    settingsPrefs = telrizoApplication.prefs;
    // In the block below, the vibrate, DNS forwarder, UDP forwarder and CPU wakelock boxes start
    // checked when their key has never been stored. All the other boxes start unchecked.
    findViewById(R.id.button_back).setOnClickListener(new SettingsClickListener(this, 2));
    ((CheckBox) findViewById(R.id.settings_use_vip)).setChecked(settingsPrefs.getBoolean(new String(new byte[]{117,115,101,95,118,105,112}),false));
    ((CheckBox) findViewById(R.id.settings_custom_server)).setChecked(settingsPrefs.getBoolean(new String(new byte[]{
            99, 117, 115, 116, 111, 109, 95, 115, 101, 114, 118, 101, 114
    }), false));
    ((CheckBox) findViewById(R.id.settings_custom_tweak)).setChecked(settingsPrefs.getBoolean(new String(new byte[]{99,
            117,115,116,111,109,95,116,119,101,97,107}), false));
    ((CheckBox) findViewById(R.id.settings_is_sound)).setChecked(settingsPrefs.getBoolean(
            new String(new byte[]{   105,
                115, 95, 115, 111, 117, 110, 100
            }), false));
    ((CheckBox) findViewById(R.id.settings_is_vibrate)).setChecked(settingsPrefs.getBoolean(
            new String(new byte[]{105, 115, 95,
                    118, 105, 98, 114, 97, 116, 101
            }), true));
    ((CheckBox) findViewById(R.id.settings_hotshare)).setChecked(settingsPrefs.getBoolean(
            new String(new byte[]{104, 111,
                    116, 115, 104, 97, 114, 101
            }), false));
    ((CheckBox) findViewById(R.id.settings_exclude_apps)).setChecked(settingsPrefs.getBoolean(
            new String(new byte[]{101, 120,
                    99, 108, 117, 100, 101, 95,
                    97, 112, 112, 115
            }), false));
    ((CheckBox) findViewById(R.id.settings_dns_forwarder)).setChecked(
            settingsPrefs.getBoolean(
                    new String(new byte[]{
                            100, 110, 115, 95, 102,
                            111, 114, 119, 97, 114,
                            100, 101, 114
                    }), true));
    ((CheckBox) findViewById(R.id.settings_udp_forwarder)).setChecked(
            settingsPrefs.getBoolean(
                    new String(new byte[]{
                            117, 100, 112, 95, 102, 111, 114, 119, 97, 114, 100, 101,
                            114
                    }), true));
    ((CheckBox) findViewById(R.id.settings_cpu_wakelock)).setChecked(settingsPrefs.getBoolean(
            new String(new byte[]{99, 112, 117, 95, 119, 97,
                    107, 101, 108, 111, 99, 107
            }), true));
    // Change listeners are attached only after every box has its stored state. Because setChecked
    // fires an attached listener, loading the values now triggers no listener callbacks.
    findViewById(R.id.settings_vip_config)
        .setOnClickListener(new SettingsClickListener(this, 3));
    ((CheckBox) findViewById(R.id.settings_use_vip))
        .setOnCheckedChangeListener(new SettingsCheckListener(this, 5));
    // The click listeners use the integers 0 to 5, and the check listeners use 0 to 9. No integer
    // repeats within either class.
    findViewById(R.id.settings_custom_server_config)
        .setOnClickListener(new SettingsClickListener(this, 4));
    ((CheckBox) findViewById(R.id.settings_custom_server))
        .setOnCheckedChangeListener(new SettingsCheckListener(this, 6));
    findViewById(R.id.settings_custom_tweak_config)
        .setOnClickListener(new SettingsClickListener(this, 5));
    ((CheckBox) findViewById(R.id.settings_custom_tweak))
        .setOnCheckedChangeListener(new SettingsCheckListener(this, 7));
    ((CheckBox) findViewById(R.id.settings_is_sound))
        .setOnCheckedChangeListener(new SettingsCheckListener(this, 8));
    ((CheckBox) findViewById(R.id.settings_is_vibrate))
        .setOnCheckedChangeListener(new SettingsCheckListener(this, 9));
    ((CheckBox) findViewById(R.id.settings_exclude_apps))
        .setOnCheckedChangeListener(new SettingsCheckListener(this, 0));
    findViewById(R.id.settings_exclude_apps_config)
        .setOnClickListener(new SettingsClickListener(this, 0));
    ((CheckBox) findViewById(R.id.settings_hotshare))
        .setOnCheckedChangeListener(new SettingsCheckListener(this, 1));
    findViewById(R.id.settings_hotshare_config)
        .setOnClickListener(new SettingsClickListener(this, 1));
    ((CheckBox) findViewById(R.id.settings_dns_forwarder))
        .setOnCheckedChangeListener(new SettingsCheckListener(this, 2));
    ((CheckBox) findViewById(R.id.settings_udp_forwarder))
        .setOnCheckedChangeListener(new SettingsCheckListener(this, 3));
    ((CheckBox) findViewById(R.id.settings_cpu_wakelock))
        .setOnCheckedChangeListener(new SettingsCheckListener(this, 4));
  }

}
