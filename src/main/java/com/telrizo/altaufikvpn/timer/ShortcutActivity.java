/*
 * Answers a launcher's request to create a shortcut by returning a shortcut description whose
 * target is ServiceActivity, so tapping the shortcut toggles the timer service.
 */
package com.telrizo.altaufikvpn.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telrizo.altaufikvpn.R;

@SuppressWarnings("deprecation")
public class ShortcutActivity extends Activity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = new Intent();
		i.putExtra(
				Intent.EXTRA_SHORTCUT_INTENT,
				new Intent(this, ServiceActivity.class)
		);
		i.putExtra(Intent.EXTRA_SHORTCUT_NAME, "example");
		Intent.ShortcutIconResource r = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_icon);
		i.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, r);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The extras take effect only as the result returned to the caller; finishing right away
		// delivers it.
		setResult(RESULT_OK, i);
		finish();
	}
}
