package ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import actions.DialogActionListener;
import adapters.ServerAdapter;
import app.vpn.glue.MainMenuClickListener;
import com.telrizo.altaufikvpn.R;
import com.telrizo.altaufikvpn.activities.MainActivity;

import org.json.JSONObject;

/**
 * The app's dialog (header, icon and title, progress, message, a content view, a positive and a
 * cancel button). kind 23 is the tweak picker's item listener: it keeps the picker's dialog.
 */
public final class AlertDialogBuilder implements View.OnClickListener, ServerAdapter.OnItemClickListener {
    public final int kind;
    public final Object owner;
    public Object dialog;
    public View root;
    public DialogActionListener positiveListener;

    public AlertDialogBuilder(Activity activity) {
        this.kind = 0;
        this.owner = activity;
        root = activity.getLayoutInflater().inflate(R.layout.dialog_app, null);
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(root);
        dialog = d;
    }

    public AlertDialogBuilder(Object owner, Object dialog, int kind, boolean unused) {
        this.kind = kind;
        this.owner = owner;
        this.dialog = dialog;
    }

    public void setHeader(String text, boolean visible) {
        TextView header = root.findViewById(R.id.dialog_header);
        header.setText(text);
        header.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String text, boolean visible) {
        TextView title = root.findViewById(R.id.dialog_title);
        title.setText(text);
        title.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIcon(int resId) {
        ImageView icon = root.findViewById(R.id.dialog_icon);
        icon.setImageResource(resId);
        icon.setVisibility(View.VISIBLE);
    }

    public void setMessage(String text) {
        TextView message = root.findViewById(R.id.dialog_message);
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    public void setView(View view) {
        ((FrameLayout) root.findViewById(R.id.dialog_content)).addView(view);
    }

    public void setPositiveButton(String text, DialogActionListener listener) {
        positiveListener = listener;
        Button button = root.findViewById(R.id.dialog_positive);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
    }

    public void addCancelButton() {
        Button button = root.findViewById(R.id.dialog_cancel);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
    }

    public void create() {
        ((Dialog) dialog).create();
    }

    public void show() {
        ((Dialog) dialog).show();
    }

    public void dismiss() {
        ((Dialog) dialog).dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_positive) {
            positiveListener.onDialogAction(this);
        } else {
            dismiss();
        }
    }

    @Override // kind 23: a tweak was chosen in the picker
    public void onItemClick(JSONObject item) {
        MainActivity activity = ((MainMenuClickListener) owner).activity;
        int position = MainActivity.tweakItems.indexOf(item);
        MainActivity.prefs.edit().putInt("TweakPos", position).commit();
        activity.applyTweakSelection(position);
        ((AlertDialogBuilder) dialog).dismiss();
    }
}
