/*
 * Shows the about screen: a fixed build label, a config version read from the shared preferences,
 * and three click handlers that all use the same listener class with different integer arguments.
 * The version shown depends on a boolean preference, which picks one of two version keys.
 */
package com.telrizo.altaufikvpn.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.telrizo.altaufikvpn.R;
import com.telrizo.altaufikvpn.telrizoApplication;

import androidx.appcompat.app.AppCompatActivity;

import app.vpn.glue.AboutClickListener;

import app.settings.AppPreferences;

public class AboutActivity extends AppCompatActivity {

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_about);
    findViewById(R.id.button_back).setOnClickListener(new AboutClickListener(this, 0));
    // This static field is filled in the application's onCreate, which Android runs before any
    // activity, so it is non-null here. If neither version key has been stored, both branches fall
    // back to the same default string.
    AppPreferences prefs = telrizoApplication.prefs;
    ((TextView) findViewById(R.id.about_build))
        .setText("4.8 Build (41)");
    ((TextView) findViewById(R.id.about_config)).setText(prefs.getBoolean(new String(new byte[]{117,115,101,95,118,105,112}), false) ?
        prefs.getString(new String(new byte[]{
                               67,117,114,114,101,110,
            116,86,73,80,67,111,
            110,102,105,103,86,
                       101,114,115,105,111,110
        }), new String(new byte[]{49,46,48})) :
        prefs.getString(new String(new byte[]{67,117,114,114,101,110,116,67,111,110,102,105,103,86,101,114,115,105,111,110}), new String(new byte[]{49,46,48})));
    findViewById(R.id.about_privacy)
        .setOnClickListener(new AboutClickListener(this, 1));
    findViewById(R.id.about_disclaim)
        .setOnClickListener(new AboutClickListener(this, 2));
  }
}
