/*
 * Shows the IP location screen and starts an asynchronous fetch of the ip-api.com JSON, with the
 * result handed to a dialog dismiss listener.
 */
package com.telrizo.altaufikvpn.activities;

import callbacks.DialogDismissListener;

import android.os.Bundle;

import com.telrizo.altaufikvpn.R;

import d.BackClickListener;
import androidx.appcompat.app.AppCompatActivity;

import tunnel.AsyncLoadTask;

public class IPLocationActivity extends AppCompatActivity {
  
  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_location);
    findViewById(R.id.button_back).setOnClickListener(new BackClickListener(this, 1));

    // The fetch starts on every onCreate, so a recreated activity sends a new request.
    new AsyncLoadTask("http://ip-api.com/json",
        new DialogDismissListener(this, 17))
        .execute();
  }
  
}
