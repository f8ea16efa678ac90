/*
 * Toggles TimerService from a single tap: it stops the service when the shared running flag is set
 * and starts it otherwise, then finishes without showing anything.
 */
package com.telrizo.altaufikvpn.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.timer.TimerSingleton;

public class ServiceActivity extends Activity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this, TimerService.class);
		TimerSingleton ts = TimerSingleton.getInstance();

		if(ts.running.get()) {
			stopService(i);
		} else {
			startService(i);
		}
		finish();
	}
}
