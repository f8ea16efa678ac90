/*
 * One listener per config button, chosen by kind; onClick builds the matching dialog or screen
 * change. For the custom server and custom tweak dialogs, the same object is also the Save
 * handler: fields and modes keep the views that the dialog onClick later reads and writes into the
 * activity's AppPreferences. The button click must therefore come before that dialog's Save.
 */
package app.vpn.glue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.AppPreferences;
import app.sharing.SharingState;
import com.telrizo.altaufikvpn.R;
import com.telrizo.altaufikvpn.activities.SettingsActivity;
import com.telrizo.altaufikvpn.activities.VIPLoginActivity;
import com.telrizo.altaufikvpn.util.CustomEditText;

import search.SearchWatcher;
import tunnel.AsyncLoadTask;
import ui.ConnectionTimer;

/**
 * The config buttons of the settings screen: 0 exclude-apps picker, 1 hotshare help, 2 back,
 * 3 VIP login, 4 custom server, 5 custom tweak. The dialogs of 4 and 5 save through the same
 * instance.
 */
public final class SettingsClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    /**
     * Preference keys of the custom server fields, matched by index with SERVER_HINTS.
     */
    public static final String[] SERVER_KEYS = {"vHost", "vPort", "vDropBear", "vSsl", "vUsern", "vPassw"};
    public static final String[] SERVER_HINTS = {"Host", "SSH port", "Dropbear port", "SSL port", "Username", "Password"};
    /**
     * A mode's index is the TunMode value stored for it, from 0 for Direct to 3 for Custom host;
     * each radio button's id is its index plus one.
     */
    public static final String[] TUN_MODES = {"Direct", "HTTP proxy", "SSL", "Custom host"};

    public final int kind;
    public final SettingsActivity activity;
    /**
     * These hold the views of the dialog shown last; opening another dialog before Save replaces
     * them.
     */
    public CustomEditText[] fields;
    public RadioGroup modes;

    public SettingsClickListener(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AppPreferences prefs = activity.settingsPrefs;
        switch (kind) {
            case 0: {
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_apps, null);
                // The picker gets the list, progress bar and search box of the inflated layout
                // before the load task receives it.
                ConnectionTimer picker = new ConnectionTimer(0);
                picker.recyclerView = dialogView.findViewById(R.id.apps_list);
                picker.progressBar = dialogView.findViewById(R.id.apps_progress);
                picker.searchBox = dialogView.findViewById(R.id.apps_search);
                RecyclerView recyclerView = (RecyclerView) picker.recyclerView;
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                ((EditText) picker.searchBox).addTextChangedListener(new SearchWatcher(recyclerView, 0));
                new AlertDialog.Builder(activity).setTitle("Exclude apps").setView(dialogView)
                        .setPositiveButton("OK", null).show();
                // The task is started after show, so the dialog is already visible while apps
                // load.
                new AsyncLoadTask(picker, activity).execute();
                return;
            }
            case 1:
                new AlertDialog.Builder(activity).setTitle("Hotshare")
                        .setMessage("Turn on the hotspot and connect the VPN, then set the Wi-Fi proxy of each client to this phone's hotspot address, port "
                                + SharingState.getInstance().port + ".")
                        .setPositiveButton("OK", null).show();
                return;
            case 2:
                activity.onBackPressed();
                return;
            case 3:
                activity.startActivity(new Intent(activity, VIPLoginActivity.class));
                return;
            case 4: {
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                fields = new CustomEditText[SERVER_KEYS.length];
                for (int i = 0; i < SERVER_KEYS.length; i++) {
                    fields[i] = new CustomEditText(activity, null);
                    fields[i].setHint(SERVER_HINTS[i]);
                    fields[i].setSingleLine(true);
                    // Indexes 1, 2 and 3 are the SSH, Dropbear and SSL ports, so they get a number
                    // keyboard.
                    if (i > 0 && i < 4) {
                        fields[i].setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    // Current values fill the fields; a missing or undecryptable key shows as
                    // empty.
                    fields[i].setText(prefs.getString(SERVER_KEYS[i], ""));
                    layout.addView(fields[i]);
                }
                new AlertDialog.Builder(activity).setTitle("Custom server").setView(layout)
                        .setPositiveButton("Save", this).setNegativeButton("Cancel", null).show();
                return;
            }
            default: {
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                modes = new RadioGroup(activity);
                for (int i = 0; i < TUN_MODES.length; i++) {
                    RadioButton button = new RadioButton(activity);
                    // The id is the index plus one, and the Save handler subtracts one again.
                    button.setId(i + 1);
                    button.setText(TUN_MODES[i]);
                    modes.addView(button);
                }
                // A stored TunMode of 2 checks the button with id 3, labelled SSL.
                modes.check(prefs.getInt("TunMode", 0) + 1);
                // The payload field goes into the fields array, so Save reads it as fields[0].
                fields = new CustomEditText[]{new CustomEditText(activity, null)};
                fields[0].setHint("Payload");
                fields[0].setText(prefs.getString("CUSTOM_PAYLOAD", ""));
                layout.addView(modes);
                layout.addView(fields[0]);
                new AlertDialog.Builder(activity).setTitle("Custom tweak").setView(layout)
                        .setPositiveButton("Save", this).setNegativeButton("Cancel", null).show();
                return;
            }
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The editor comes from the activity's AppPreferences; kind decides which dialog's views
        // are read.
        SharedPreferences.Editor edit = activity.settingsPrefs.edit();
        if (kind == 4) {
            for (int i = 0; i < SERVER_KEYS.length; i++) {
                // All six values are stored as strings, ports included, exactly as typed.
                edit.putString(SERVER_KEYS[i], fields[i].getText().toString());
            }
        } else {
            // Undoes the plus-one id offset: checking Custom host (id 4) stores 3.
            edit.putInt("TunMode", modes.getCheckedRadioButtonId() - 1);
            edit.putString("CUSTOM_PAYLOAD", fields[0].getText().toString());
        }
        edit.commit();
    }
}
