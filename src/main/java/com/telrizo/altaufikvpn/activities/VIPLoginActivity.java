/*
 * Shows the VIP login form, filled with the stored username and password, and sends login clicks
 * to a listener. That listener shares the same ServerPrefs instance the form was filled from.
 */
package com.telrizo.altaufikvpn.activities;

import android.os.Bundle;
import android.widget.EditText;

import com.telrizo.altaufikvpn.R;

import d.BackClickListener;
import androidx.appcompat.app.AppCompatActivity;

import app.settings.ServerPrefs;

import app.vpn.glue.VipLoginClickListener;

public class VIPLoginActivity extends AppCompatActivity {

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_vip_login);
    findViewById(R.id.button_back)
        .setOnClickListener(new BackClickListener(this, 3));
    // One ServerPrefs is made here and passed to the login listener below, so both read and write
    // the same object. The fields fall back to empty text when nothing has been stored.
    ServerPrefs serverPrefs = new ServerPrefs();
    ((EditText) findViewById(R.id.settings_username)).setText(serverPrefs.prefs.getString(
            new String(new byte[]{  86,
                    73, 80, 85, 83, 69,
                    82, 78, 65, 77, 69
            }),
            ""));
    ((EditText) findViewById(R.id.settings_password))
        .setText(serverPrefs.prefs.getString(new String(new byte[]{ 86, 73,
                80, 80, 65, 83, 83, 87, 79, 82, 68
        }), ""));
    // The listener gets the same serverPrefs used to fill the fields above.
    findViewById(R.id.settings_login).setOnClickListener(new VipLoginClickListener(this, serverPrefs, 0));
  }
}
