package d;

import android.app.Activity;
import android.view.View;

/**
 * Back button of the secondary screens: 1 IP location, 2 logs, 3 VIP login.
 */
public final class BackClickListener implements View.OnClickListener {
    public final int kind;
    public final Activity activity;

    public BackClickListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
