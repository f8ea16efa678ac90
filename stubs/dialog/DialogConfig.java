// Stand-in for the styled-dialog library's settings (no registry serves it): what DialogView shows.
package dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class DialogConfig {
    public Activity activity;
    public int style;
    public boolean cancelable;
    public int color;
    public boolean hasIcon;
    public ImageView.ScaleType scaleType;
    public String title;
    public String message;
    public Drawable icon;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
}
