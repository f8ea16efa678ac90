/*
 * One object fills three roles, and what target must be depends on kind: the activity showing
 * location_info for the lookup callbacks, a ConsentUpdateHandler for the dialog button, and an
 * AlertDialogBuilder for server clicks. Calling a method meant for another kind fails at the cast.
 */
package callbacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import adapters.ServerAdapter;
import app.vpn.glue.ConsentUpdateHandler;
import com.telrizo.altaufikvpn.R;
import com.telrizo.altaufikvpn.activities.MainActivity;
import tunnel.ResultCallback;
import ui.AlertDialogBuilder;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * kind 17: shows the IP location answer on its screen; kind 18: Exit of the sniffer dialog closes
 * the app; kind 19: a server was chosen in the server picker.
 */
public final class DialogDismissListener implements ResultCallback, DialogInterface.OnClickListener, ServerAdapter.OnItemClickListener {
    public final int kind;
    public final Object target;

    public DialogDismissListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onStart() {
        ((TextView) ((Activity) target).findViewById(R.id.location_info)).setText("Loading...");
    }

    @Override
    public void onResult(String result) {
        // Each key of a JSON object answer becomes a line, so {"country":"X"} shows as "country:
        // X"; text that is not a JSON object is shown unchanged.
        StringBuilder text = new StringBuilder();
        try {
            JSONObject answer = new JSONObject(result);
            for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                String key = keys.next();
                text.append(key).append(": ").append(answer.optString(key)).append('\n');
            }
        } catch (Exception e) {
            text.append(result);
        }
        ((TextView) ((Activity) target).findViewById(R.id.location_info)).setText(text.toString());
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError() {
        ((TextView) ((Activity) target).findViewById(R.id.location_info)).setText("No internet connection");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses the dialog first, then passes a null action to the handler.
        dialog.dismiss();
        ((ConsentUpdateHandler) target).onDialogAction(null);
    }

    @Override
    public void onItemClick(JSONObject item) {
        // indexOf uses equals, which JSONObject inherits from Object, so item must be the same
        // instance that serverItems holds; otherwise -1 is saved.
        int position = MainActivity.serverItems.indexOf(item);
        // The position is committed before it is applied, so it is stored even if applying fails.
        MainActivity.prefs.edit().putInt("ServerPos", position).commit();
        MainActivity.applyServerSelection(position);
        ((AlertDialogBuilder) target).dismiss();
    }
}
