/*
 * Shows the logs screen and wires its back button and a clear-logs button to their listeners.
 */
package com.telrizo.altaufikvpn.activities;

import android.os.Bundle;

import com.telrizo.altaufikvpn.R;

import d.BackClickListener;
import androidx.appcompat.app.AppCompatActivity;

import app.vpn.glue.LogClearListener;

public class LogsActivity extends AppCompatActivity {

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_logs);
    findViewById(R.id.button_back).setOnClickListener(new BackClickListener(this, 2));
    findViewById(R.id.logs_clear).setOnClickListener(new LogClearListener());
  }

}
