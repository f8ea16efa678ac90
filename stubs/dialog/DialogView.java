// Stand-in for the styled-dialog library's dialog (no registry serves it): a header in the given
// colour with the icon, then title, message and the positive button.
package dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DialogView extends Dialog implements View.OnClickListener {
    public final DialogConfig config;
    public final Button positiveButton;

    public DialogView(DialogConfig config) {
        super(config.activity);
        this.config = config;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(config.cancelable);
        LinearLayout layout = new LinearLayout(config.activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (config.hasIcon) {
            ImageView icon = new ImageView(config.activity);
            icon.setBackgroundColor(config.color);
            icon.setScaleType(config.scaleType);
            icon.setImageDrawable(config.icon);
            layout.addView(icon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 160));
        }
        TextView title = new TextView(config.activity);
        title.setText(config.title);
        layout.addView(title);
        TextView message = new TextView(config.activity);
        message.setText(config.message);
        layout.addView(message);
        positiveButton = new Button(config.activity);
        positiveButton.setText(config.positiveText);
        positiveButton.setOnClickListener(this);
        layout.addView(positiveButton);
        setContentView(layout);
    }

    @Override
    public void onClick(View view) {
        if (config.positiveListener != null) {
            config.positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
    }
}
