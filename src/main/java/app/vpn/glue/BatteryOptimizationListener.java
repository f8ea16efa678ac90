/*
 * Dialog button handler that sends the user to the system prompt for exempting this package from
 * battery optimizations, passing the package name as a package: URI.
 */
package app.vpn.glue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.telrizo.altaufikvpn.activities.MainActivity;

public final class BatteryOptimizationListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String packageName;

    public BatteryOptimizationListener(MainActivity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The outcome returns to the activity's onActivityResult under request code 1234; which
        // dialog button was pressed is ignored.
        activity.startActivityForResult(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Uri.parse("package:" + this.packageName)), 1234);
    }
}
