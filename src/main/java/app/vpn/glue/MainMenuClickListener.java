/*
 * Handles every click from the main screen's drawer and buttons, dispatching on the action code
 * fixed at construction. Most codes start an activity, open an intent or show a confirmation
 * dialog built with AlertDialogBuilder. The country, server and tweak codes build pickers backed
 * by the stored config and the static item lists in MainActivity. Code 16 is the connect toggle:
 * it either stops a running VPN or copies the user's preferences into MainActivity.configStore and
 * then asks for VPN permission, so connection settings are written right before each start. Codes
 * 18 and above, and any negative code, reach the default branch, the tweak picker.
 */
package app.vpn.glue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.TaskRunner;
import com.telrizo.altaufikvpn.R;
import com.telrizo.altaufikvpn.activities.AboutActivity;
import com.telrizo.altaufikvpn.activities.IPLocationActivity;
import com.telrizo.altaufikvpn.activities.LogsActivity;
import com.telrizo.altaufikvpn.activities.MainActivity;
import com.telrizo.altaufikvpn.activities.SettingsActivity;
import com.telrizo.altaufikvpn.activities.VIPLoginActivity;

import ui.AlertDialogBuilder;
import search.SearchWatcher;
import callbacks.DialogDismissListener;
import androidx.appcompat.app.AppCompatDelegate;
import adapters.CountryAdapter;
import adapters.ServerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MainMenuClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.startActivity(new Intent(activity, VIPLoginActivity.class));
                return;
            case 1:
                boolean isDark = MainActivity.prefs.getBoolean("is_dark", false);
                // night mode: 1 = light, 2 = dark
                int nightMode = 1;
                if (isDark) {
                    // The flag is committed synchronously before recreate(), so the recreated
                    // activity reads the new value.
                    MainActivity.prefs.edit().putBoolean("is_dark", false).commit();
                } else {
                    MainActivity.prefs.edit().putBoolean("is_dark", true).commit();
                    nightMode = 2;
                }
                AppCompatDelegate.setDefaultNightMode(nightMode);
                activity.recreate();
                MainActivity.setSelectorsEnabled(BaseVpnActivity.isVpnRunning());
                return;
            case 2:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                return;
            case 3:
                activity.drawerLayout.closeDrawers();
                // use_vip is read from configStore's own preferences, not from MainActivity.prefs.
                activity.checkForUpdates(false, MainActivity.configStore.prefs
                        .getBoolean("use_vip", false));
                return;
            case 4:
                activity.startActivity(new Intent(activity, LogsActivity.class));
                return;
            case 5:
                activity.showBatteryOptimizationDialog();
                return;
            case 6:
                activity.startActivity(new Intent(activity, IPLocationActivity.class));
                return;
            case 7:
                activity.drawerLayout.closeDrawers();
                View dialogView = activity.getLayoutInflater().inflate(R.layout.spinner_country, null);
                // The list and the last-entry marker are reset on each opening, so the dialog is
                // rebuilt from the stored config every time.
                activity.connectionList.clear();
                activity.lastCountryEntry = "";
                try {
                    JSONObject jSONObject = new JSONObject(MainActivity.databaseHelper.getConfig());
                    JSONArray jSONArray = jSONObject.getJSONArray("Tweaks");
                    HashMap<String, String> hashMap = new HashMap<>();
                    // The skip entry always sits at index 0, so saved positions count it: the
                    // first country is position 1.
                    hashMap.put("FLAG", "none (skip)");
                    activity.connectionList.add(hashMap);
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject jsonObject = jSONArray.getJSONObject(i);
                        HashMap<String, String> item = new HashMap<>();
                        item.put("FLAG", jsonObject.getString("Country"));
                        // An item equal to the previous accepted one is dropped, so only
                        // consecutive duplicates are filtered. Items containing the excluded
                        // marker are never listed.
                        if (!activity.lastCountryEntry.equals(item.toString()) && !item.toString().contains("examplevendor")) {
                            // Trace: countries A, A, B, A list as skip, A, B, A; the second A is
                            // dropped, while the last A stays because B came between.
                            activity.connectionList.add(item);
                            activity.lastCountryEntry = item.toString();
                        }
                    }
                } catch (JSONException jSONException) {
                }
                activity.spinner = dialogView.findViewById(R.id.spinner_country);
                CountryAdapter adapter = new CountryAdapter();
                // The adapter gets a fresh cache on each opening and shares connectionList itself,
                // not a copy.
                adapter.cache = new HashMap<>();
                adapter.context = activity;
                adapter.items = activity.connectionList;
                activity.spinner.setAdapter(adapter);
                // CountrySpin indexes connectionList including the skip entry; 0 selects skip, and
                // so does a position that a config update with fewer countries left past the end.
                int countrySpin = MainActivity.prefs.getInt("CountrySpin", 0);
                activity.spinner.setSelection(countrySpin < activity.connectionList.size() ? countrySpin : 0);
                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                builder.setIcon(R.drawable.ic_country);
                builder.setTitle("Select Country", true);
                builder.setView(dialogView);
                // Saving goes through ConsentUpdateHandler with code 0; the exit dialog uses the
                // same class with code 1.
                builder.setPositiveButton("Save", new ConsentUpdateHandler(activity, 0));
                builder.addCancelButton();
                builder.show();
                return;
            case 8:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:contact@mail.example")));
                return;
            case 9:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/examplechannel")));
                return;
            case 10:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
                return;
            case 11:
                activity.startActivity(new Intent(activity, AboutActivity.class));
                return;
            case 12:
                activity.drawerLayout.closeDrawers();
                AlertDialogBuilder builder2 = new AlertDialogBuilder(activity);
                builder2.setIcon(R.drawable.ic_restore);
                builder2.setTitle("Restore Default", true);
                builder2.setMessage("Are you sure to clear " + activity.getString(R.string.app_name) + " application data including config updates? Click OK to Proceed");
                // Nothing is cleared until OK reaches ConsentFormHandler; cancel leaves data
                // untouched.
                builder2.setPositiveButton("OK", new ConsentFormHandler(activity));
                builder2.addCancelButton();
                builder2.show();
                return;
            case 13:
                activity.drawerLayout.closeDrawers();
                AlertDialogBuilder builder3 = new AlertDialogBuilder(activity);
                builder3.setIcon(R.drawable.ic_exit);
                builder3.setTitle("Exit App", true);
                builder3.setMessage("Are you sure you want to exit?");
                builder3.setPositiveButton("Exit", new ConsentUpdateHandler(activity, 1));
                builder3.addCancelButton();
                builder3.show();
                return;
            case 14:
                // Opens the drawer attached to the left edge.
                activity.drawerLayout.openDrawer(Gravity.LEFT);
                return;
            case 15:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                return;
            case 16:
                // While the VPN runs this button disconnects; with isDNS on, the DNS binary is
                // extracted before stopVpn.
                if (BaseVpnActivity.isVpnRunning()) {
                    if (MainActivity.prefs.getBoolean("isDNS", false)) {
                        MainActivity.extractDnsBinary(activity);
                    }
                    BaseVpnActivity.stopVpn();
                    return;
                }
                NetworkInfo networkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // Connecting needs an active network that is both connected and available;
                // otherwise a toast shows and nothing is written to configStore.
                if (networkInfo == null || !networkInfo.isConnected() || !networkInfo.isAvailable()) {
                    Toast.makeText(activity, "Please Check Your Internet Connection !", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (MainActivity.prefs.getBoolean("isDNS", false)) {
                    // The app's native library directory goes to TaskRunner task 14 on a new
                    // thread, which is started and not awaited before the config writes below.
                    String path = "" + activity.getApplicationInfo().nativeLibraryDir;
                    new Thread(new TaskRunner(path, 14)).start();
                }
                // Saved server and tweak positions default to 0, the first entry of each list.
                MainActivity.applyServerSelection(MainActivity.prefs.getInt("ServerPos", 0));
                activity.applyTweakSelection(MainActivity.prefs.getInt("TweakPos", 0));
                // Ports default to 22 and 443 when unset; a non-empty CustomPort later replaces
                // both.
                String sshPort = MainActivity.prefs.getString("SSHPort", "22");
                MainActivity.configStore.editor.putString("SSH_PORT", sshPort).apply();
                String sslPort = MainActivity.prefs.getString("SSLPort", "443");
                MainActivity.configStore.editor.putString("SSL_PORT", sslPort).apply();
                // The V2Ray flag is set when either isV2Ray or isTrojan is on.
                activity.v2rayEnabled = MainActivity.prefs.getBoolean("isV2Ray", false)
                        || MainActivity.prefs.getBoolean("isTrojan", false);
                activity.udpEnabled = MainActivity.prefs.getBoolean("isHUDP", false);
                activity.openVpnEnabled = MainActivity.prefs.getBoolean("isUDP", false);
                activity.fastDnsEnabled = MainActivity.prefs.getBoolean("isFastDNS", false);
                String customPort = MainActivity.prefs.getString("CustomPort", "");
                // Websocket mode applies only when isWebsocket is on and custom_tweak is off; in
                // it the SSH host comes from WSBug.
                if (MainActivity.prefs.getBoolean("isWebsocket", false)
                        && !MainActivity.prefs.getBoolean("custom_tweak", false)) {
                    if (MainActivity.prefs.getBoolean("isSSL", true)
                            && MainActivity.prefs.getBoolean("CustomProxy", true)) {
                        MainActivity.configStore.setSshHost(MainActivity.prefs.getString("WSBug", ""));
                        MainActivity.configStore.setDirectPEnabled(false);
                        MainActivity.configStore.editor.putBoolean("SSLEnable", true).apply();
                        String prop = MainActivity.prefs.getString("WSBug", "");
                        MainActivity.configStore.editor.putString("HTTP_PAYLOAD", prop).apply();
                        String prop2 = MainActivity.prefs.getString("Payload", "");
                        MainActivity.configStore.editor.putString("SSL_PAYLOAD", prop2);
                    }
                    if (MainActivity.prefs.getBoolean("isSSL", true)) {
                        MainActivity.configStore.setSshHost(MainActivity.prefs.getString("WSBug", ""));
                        MainActivity.configStore.setDirectPEnabled(false);
                        MainActivity.configStore.editor.putBoolean("SSLEnable", true).apply();
                        String prop = MainActivity.prefs.getString("WSBug", "");
                        MainActivity.configStore.editor.putString("HTTP_PAYLOAD", prop).apply();
                        String prop2 = MainActivity.prefs.getString("Payload", "");
                        MainActivity.configStore.editor.putString("SSL_PAYLOAD", prop2);
                    } else {
                        // Plain websocket without SSL: Dropbear port 80, direct mode on, SSL off,
                        // the HTTP payload taken from Payload and the SSL payload emptied.
                        MainActivity.configStore.setSshHost(MainActivity.prefs.getString("WSBug", ""));
                        MainActivity.configStore.editor.putString("SSH_Dropbear", "80").apply();
                        MainActivity.configStore.setDirectPEnabled(true);
                        MainActivity.configStore.editor.putBoolean("SSLEnable", false).apply();
                        String prop = MainActivity.prefs.getString("Payload", "");
                        MainActivity.configStore.editor.putString("HTTP_PAYLOAD", prop).apply();
                        MainActivity.configStore.editor.putString("SSL_PAYLOAD", "");
                    }
                } else {
                    if (MainActivity.prefs.getBoolean("isDNS", false) && !MainActivity.prefs.getBoolean("custom_tweak", false)) {
                        MainActivity.configStore.setSshHost("127.0.0.1");
                        MainActivity.configStore.editor.putString("SSH_Dropbear", "2222").apply();
                        MainActivity.configStore.setDirectPEnabled(true);
                    } else {
                        // Otherwise host, Dropbear port and direct flag all come from the user's
                        // own preferences.
                        MainActivity.configStore.setSshHost(MainActivity.prefs.getString("SSHHost", ""));
                        String sshDropbear = MainActivity.prefs.getString("DropBear", "");
                        MainActivity.configStore.editor.putString("SSH_Dropbear", sshDropbear).apply();
                        MainActivity.configStore.setDirectPEnabled(MainActivity.prefs.getBoolean("isDirectP", false));
                    }
                    MainActivity.configStore.editor.putString("SSL_PAYLOAD", "");
                    String prop = MainActivity.prefs.getString("Payload", "");
                    MainActivity.configStore.editor.putString("HTTP_PAYLOAD", prop).apply();
                    // SSLEnable follows isSSL, which defaults to true when never set.
                    boolean isssl = MainActivity.prefs.getBoolean("isSSL", true);
                    MainActivity.configStore.editor.putBoolean("SSLEnable", isssl).apply();
                }
                if (!MainActivity.prefs.getBoolean("CustomProxy", true)) {
                    String proxyHost = MainActivity.prefs.getString("SSHHost", "203.0.113.6");
                    MainActivity.configStore.editor.putString("PROXY_HOST", proxyHost).apply();
                    String proxyPort = MainActivity.prefs.getString("ProxyPort", "8080");
                    MainActivity.configStore.editor.putString("PROXY_PORT", proxyPort).apply();
                } else {
                    String proxyHost = MainActivity.prefs.getString("cProxyHost", "203.0.113.6");
                    MainActivity.configStore.editor.putString("PROXY_HOST", proxyHost).apply();
                    String proxyPort = MainActivity.prefs.getString("cProxyPort", "8080");
                    MainActivity.configStore.editor.putString("PROXY_PORT", proxyPort).apply();
                }
                // A non-empty CustomPort replaces the Dropbear, SSH and SSL ports at once; for
                // example "8443" sets all three to 8443.
                if (!customPort.isEmpty()) {
                    MainActivity.configStore.editor.putString("SSH_Dropbear", customPort).apply();
                    MainActivity.configStore.editor.putString("SSH_PORT", customPort).apply();
                    MainActivity.configStore.editor.putString("SSL_PORT", customPort).apply();
                }
                // Local port 8989 and the USERNAME and PASSWORD values are rewritten on every
                // connect.
                MainActivity.configStore.editor.putString("LOCAL_PORT", "8989").apply();
                MainActivity.configStore.editor.putString("USERNAME", "YOUR_USERNAME").apply();
                MainActivity.configStore.editor.putString("PASSWORD", "YOUR_PASSWORD").apply();
                // Credentials are read back from configStore; if either is empty a toast shows and
                // no VPN start is attempted.
                if (!MainActivity.configStore.getUsername().isEmpty() && !MainActivity.configStore.getPassword().isEmpty()) {
                    // VpnService.prepare returns null once permission is granted; then
                    // onActivityResult runs directly with request code 0 and result -1
                    // (RESULT_OK), the same path the permission dialog's result takes.
                    Intent intent = VpnService.prepare(activity);
                    if (intent != null) {
                        activity.startActivityForResult(intent, 0);
                        return;
                    } else {
                        activity.onActivityResult(0, -1, intent);
                        return;
                    }
                } else {
                    Toast.makeText(activity, "Please input username and password", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 17:
                RecyclerView recyclerView = new RecyclerView(activity, null);
                // Server picker: the entry at saved ServerPos is passed as the current item and
                // scrolled into view; a ServerPos past the end of serverItems makes get throw
                // IndexOutOfBoundsException.
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                ArrayList serverItems = MainActivity.serverItems;
                ServerAdapter adapter2 = new ServerAdapter(activity, (JSONObject) serverItems.get(MainActivity.prefs.getInt("ServerPos", 0)), true, serverItems);
                recyclerView.setAdapter(adapter2);
                recyclerView.scrollToPosition(MainActivity.prefs.getInt("ServerPos", 0));
                AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                dialog.setView(recyclerView);
                // The Dialog is configured after create() and before show().
                dialog.create();
                ((Dialog) dialog.dialog).setCanceledOnTouchOutside(true);
                dialog.show();
                ((ServerAdapter) recyclerView.getAdapter()).listener = new DialogDismissListener(dialog, 19);
                return;
            default:
                // Tweak picker: a search field stacked above the tweak list.
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                EditText searchBar = new EditText(activity);
                searchBar.setHint("Search here...");
                searchBar.setTextSize(13.0f);
                searchBar.setBackgroundResource(R.drawable.search_bg);
                searchBar.setPadding(38, 38, 38, 38);
                layout.addView(searchBar);
                RecyclerView tweakList = new RecyclerView(activity, null);
                tweakList.setPadding(0, 30, 0, 0);
                tweakList.setHasFixedSize(true);
                tweakList.setLayoutManager(new LinearLayoutManager(activity));
                tweakList.setItemAnimator(new DefaultItemAnimator());
                ArrayList tweakItems = MainActivity.tweakItems;
                // Uses the same adapter class as the server list, with the flag false and
                // tweakItems; saved TweakPos must lie within tweakItems.
                tweakList.setAdapter(new ServerAdapter(activity, (JSONObject) tweakItems.get(MainActivity.prefs.getInt("TweakPos", 0)), false, tweakItems));
                tweakList.scrollToPosition(MainActivity.prefs.getInt("TweakPos", 0));
                layout.addView(tweakList);
                AlertDialogBuilder tweakDialog = new AlertDialogBuilder(activity);
                tweakDialog.setView(layout);
                tweakDialog.create();
                ((Dialog) tweakDialog.dialog).setCanceledOnTouchOutside(true);
                tweakDialog.show();
                // SearchWatcher with code 1 acts on tweakList as the search text changes; it is
                // attached only after the dialog is shown.
                searchBar.addTextChangedListener(new SearchWatcher(tweakList, 1));
                ((ServerAdapter) tweakList.getAdapter()).listener = new AlertDialogBuilder(this, tweakDialog, 23, false);
                return;
        }
    }
}
