/*
 * Turns a click on the about screen into one of three outcomes, chosen by the action code given at
 * construction: 0 goes back, 1 opens a channel link and any other value opens a mail composer.
 */
package app.vpn.glue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telrizo.altaufikvpn.activities.AboutActivity;

public final class AboutClickListener implements View.OnClickListener {
    public final int action;
    public final AboutActivity activity;

    public AboutClickListener(AboutActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only action 0 reaches onBackPressed; every nonzero code starts an ACTION_VIEW intent and
        // returns first.
        if (action != 0) {
            if (action != 1) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:contact@mail.example")));
                return;
            } else {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/examplechannel")));
                return;
            }
        }
        activity.onBackPressed();
    }
}
