/*
 * Drives the main screen of a VPN client. It loads the regular or VIP config from ConfigStore and
 * lets the user pick a server and a tweak, copying the chosen entries into SharedPreferences.
 * connectVpn turns those settings into a TunnelConfig, and onActivityResult then starts one of
 * several tunnel services. Both lists hold an added first entry, so list positions run one ahead
 * of the config arrays. VpnStateMonitor callbacks drive the button, ripple colour, control
 * locking, traffic counter and sniffing detector. A one-second timer refreshes traffic figures
 * between onResume and onPause, and each resume checks for a config update.
 */
package com.telrizo.altaufikvpn;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c2.f_2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telrizo.altaufikvpn.fragment.LogFragment;
import com.telrizo.altaufikvpn.view.CenteredToolBar;
import com.telrizo.altaufikvpn.view.RippleBackground;
import com.technore.tunnel.openvpn.OpenVPNService;
import com.technore.tunnel.udp.TrafficMonitor;
import com.technore.tunnel.udp.UDPService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import adapter.CountryAdapter;
import adapter.ServerListAdapter;

import task.AppDetector;
import task.HttpTask;

import storage.ConfigStore;

import util.AppUtils;
import util.ConfigUrls;
import util.CrashHandler;
import util.ExecutableFileUtils;
import util.NativeLibExtractor;
import util.TunnelConfig;

import vpn.VpnManager;

import dialog.DnsForwarderDialog;
import dialog.ServerDialog;
import dialog.TweakDialog;
import dialog.VipDialog;

import state.VpnStateMonitor;

import net.telrizo.altaufikvpn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import z3.c_2;
import z3.e_2;

public class MainActivity extends BaseVpnActivity {

    /**
     * Holds the active tunnel parameters and config versions. connectVpn fills it from settings
     * right before a service starts, and the update classes write new versions into it.
     */
    public TunnelConfig tunnelConfig;
    /**
     * settings comes from the application object and carries every selection key. appPrefs is the
     * private "pref" file opened in onCreate.
     */
    public SharedPreferences settings, appPrefs;
    public Handler uiHandler;
    /**
     * Tunnel mode flags captured by connectVpn from the current tweak. onActivityResult and
     * refreshTrafficStats read them later, so they reflect the last connect attempt rather than
     * the live settings.
     */
    public boolean serviceBound, useUdpService, useUdp, useFastDns, useTrojan = false;
    /**
     * Index 0 is the added "Best Performance" entry, so position n maps to Servers[n-1]. The same
     * one-step shift holds for tweakList with its "Direct SSH" entry.
     */
    public ArrayList<JSONObject> serverList = new ArrayList<>();
    public ArrayList<JSONObject> tweakList = new ArrayList<>();
    public CoordinatorLayout coordinatorLayout;
    public RippleBackground rippleView;
    public TextView uploadText, downloadText, statusText, configVersionText;
    public Button accountButton;
    public ImageView scrollArrow, connectButton, serverFlagIcon, tweakFlagIcon;
    public TextView serverNameText, tweakNameText;
    public CenteredToolBar toolbar;

    public LinearLayout tweakListLayout, serverListLayout;

    public DrawerLayout drawerLayout;


    public Spinner countrySpinner;
    public CountryAdapter countryAdapter;
    public ArrayList<HashMap<String, String>> countryList = new ArrayList<>();
    /**
     * Text form of the last country map added. It is used to drop a country that repeats the one
     * directly before it.
     */
    public String lastCountryEntry = "";
    /**
     * Recreated in every onResume and cancelled in onPause, because a cancelled Timer cannot
     * schedule new tasks.
     */
    public Timer trafficTimer;
    public ConfigStore configStore;
    public c_2 consentInformation;
    public z3.b_2 consentForm;

    /**
     * Only tracks whether a binding is active, so onStop knows whether to call unbindService.
     */
    public final ServiceConnection vpnServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    public AppDetector sniffingDetector;


    /**
     * Static, so the started DNS helper process stays reachable across activity instances.
     */
    public static Process dnsProcess;


    public Process pendingProcess;

    public File dnsBinaryFile;


    /**
     * The switch is checked from the stored value before the listener is attached. Restoring the
     * state therefore does not run the listener or rewrite the preference.
     */
    public void bindNavSwitch(NavigationView nav, int viewId, String prefKey, boolean defVal, CompoundButton.OnCheckedChangeListener l) {
        MenuItem mi = nav.getMenu().findItem(viewId);
        mi.setActionView(new Switch(this));
        Switch sw = (Switch) mi.getActionView();
        sw.setChecked(settings.getBoolean(prefKey, defVal));
        sw.setOnCheckedChangeListener(l);
    }

    /**
     * The response must be JSON containing every key read in onSuccess; a missing key throws out
     * of onSuccess. Only the start of the request shows a toast, and failures or cancellation show
     * nothing.
     */
    public final void showIpDetails() {
        HttpTask httpTask = new HttpTask(this, "http://ip-api.com/json", new HttpTask.HttpTaskListener() {

            @Override
            public void onSuccess(String result) throws JSONException {
                JSONObject jSONObject = new JSONObject(result);
                String description = "\n" + "" + jSONObject.getString("") + "\n" + "" + jSONObject.getString("query") + "\n" + "Timezone: " + jSONObject.getString("timezone") + "\n" + "CountryCode: " + jSONObject.getString("countryCode") + "\n" + "Country:" + jSONObject.getString("country") + "\n" + "Region: " + jSONObject.getString("regionName") + "\n" + "City: " + jSONObject.getString("city");
                new f2.b_2.b_3(MainActivity.this)
                        .i("MY IP DETAILS")
                        .d(description)
                        .e(R.drawable.pic2)
                        .g("")
                        .j();
            }

            @Override
            public void onStart() {
                Toast.makeText(MainActivity.this, "Fetching...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onError(String str) {
            }
        });
        httpTask.execute();
    }

    /**
     * Clearing runs only from the confirm listener; leaving the prompt any other way changes
     * nothing.
     */
    public final void confirmClearData() {
        new f2.b_2.b_3(this)
                .i("Warning!")
                .d("Are you sure to clear " + getString(R.string.app_name) + " application data including config updates? Click 'OK' to proceed.")
                .e(R.drawable.pic3)
                .g("")
                .b(new f_2.n_2() {
                    @Override
                    public void a(f_2 dialog, c2.b_2 which) {
                        try {
                            String packageName = getApplicationContext().getPackageName();
                            Runtime runtime = Runtime.getRuntime();
                            // Runs "pm clear" on this app's own package, so stored settings fall
                            // back to their defaults on the next launch, including firstStart and
                            // initData.
                            runtime.exec("pm clear " + packageName);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .j();
    }

    // Wipes the application data when the stored version differs from the installed one.
    public void clearDataIfUpgraded() {

        try {
            // last_version is written in onCreate only while initData is true. After an app update
            // it therefore differs from the installed version code until the data is cleared.
            int lastVersion = settings.getInt("last_version", 0);
            int currentVersion = AppUtils.getVersionCode(this);

            String str = String.valueOf(lastVersion);
            str = String.valueOf(currentVersion);

            // Example: stored 41 and installed 42 show the dialog and clear the data after 2000
            // ms. On a fresh install onCreate stores the same code first, so nothing happens.
            if (lastVersion != currentVersion) {
                ProgressDialog MyDialog = new ProgressDialog(this);
                MyDialog.setTitle( "Clearing Data Application");
                MyDialog.setMessage( "Please wait, while clearing application data.");
                MyDialog.setCancelable(false);
                MyDialog.show();

                // The delay lets the non-cancellable dialog appear before the clear runs. The
                // Handler binds to the main looper because this is reached from onResume.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String packageName = getApplicationContext().getPackageName();
                            Runtime runtime = Runtime.getRuntime();
                            runtime.exec("pm clear " + packageName);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }

    public final void updateControlsEnabled(boolean enabled) {
        // A custom server or custom tweak keeps its list disabled whatever the VPN state.
        // Otherwise the list follows enabled, which is false while connecting or connected.
        boolean customServer = settings.getBoolean("custom_server", false);
        serverListLayout.setEnabled(customServer ? false : enabled);

        boolean customTweak = settings.getBoolean("custom_tweak", false);
        tweakListLayout.setEnabled(customTweak ? false : enabled);

    }

    public final void confirmExit() {
        new f2.b_2.b_3(this)
                .i("Exit " + getString(R.string.app_name))
                .d("You are about to exit " + getString(R.string.app_name) + " and stop your vpn session, Click 'OK' to proceed!")
                .e(R.drawable.pic1)
                .g("")
                .b(new f_2.n_2() {
                    @Override
                    public void a(f_2 dialog, c2.b_2 which) {
                        // The tunnel is stopped before finishAffinity closes the task's
                        // activities, so this exit path ends the session first.
                        stopVpn();
                        finishAffinity();
                    }
                }).j();
    }

    /**
     * Keeps every tweak while all_countries is set, which is its default. Otherwise it keeps only
     * tweaks whose lowercased Country equals the stored Country or the fixed marker value. An
     * entry without Country throws and is skipped on its own, because the catch sits inside the
     * loop.
     */
    public JSONArray filterByCountry(JSONArray jSONArray) {
        JSONArray jSONArray2 = new JSONArray();
        for (int i = 0; i < jSONArray.length(); i++) {
            try {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                if (settings.getBoolean("all_countries", true) || jSONObject.getString("Country").toLowerCase().equals(settings.getString("Country", "")) || jSONObject.getString("Country").toLowerCase().equals("telrizo")) {
                    jSONArray2.put(jSONObject);
                }
            } catch (JSONException e) {
            }
        }
        // Follows the same rule as loadTweaks, so index i-1 in this result matches position i in
        // tweakList.
        return jSONArray2;
    }


    public boolean isInternetConnected() {
        boolean isOn;
        // Counts as online only when an active network exists and reports both connected and
        // available. Otherwise the user is warned and false blocks the connect path.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()) {
            isOn = true;
        } else {
            isOn = false;
            Toast.makeText(this, "Please Check Your Internet Connection !", -1).show();
        }
        return isOn;
    }

    public void showConsentForm() {
        // Loads the consent form and shows it only while getConsentStatus returns 2. A load
        // failure is ignored.
        z3.f_2.b(this,
                new z3.f_2.b_2() {
                    @Override
                    public void onConsentFormLoadSuccess(z3.b_2 consentForm) {
                     MainActivity.this.consentForm = consentForm;
                     if (consentInformation.getConsentStatus() == 2) {
                         consentForm.show(MainActivity.this,
                                 new z3.b_2.a_2() {
                                     @Override
                                     public void a(e_2 formError) {
                                         consentInformation.getConsentStatus();
                                         // Each dismissal re-reads the status and reloads the
                                         // form, so the form repeats until the status is no longer
                                         // 2.
                                         showConsentForm();
                                     }
                                 });
                     }
                    }
                }, new z3.f_2.a_2() {
                    @Override
                    public void onConsentFormLoadFailure(e_2 formError) {
                    }
                });
    }

    /**
     * Copies one server entry into settings, where connectVpn later reads it. i is the position in
     * serverList: 0 means a random server and n means Servers[n-1]. Any exception is swallowed,
     * leaving the keys written so far and the labels from settings.
     */
    public void applyServer(int i) {
        try {
            if (i == 0) {
                // use_vip chooses which stored config supplies the servers, the same choice
                // loadServers makes, so the positions agree.
                JSONObject jSONObject = new JSONObject(settings.getBoolean("use_vip", false) ? configStore.getVipConfig() : configStore.getConfig());
                JSONArray jSONArray = jSONObject.getJSONArray("Servers");
                // The random index is drawn from AppUtils.randomInt on every call with position 0.
                // Each connect with "Best Performance" may therefore land on a different server.
                JSONObject jSONObject2 = jSONArray.getJSONObject(AppUtils.randomInt(0, jSONArray.length(), new Random()));
                SharedPreferences sharedPreferences = settings;
                sharedPreferences.edit().putString("", "Best Performance").commit();
                settings.edit().putString("ServerFLAG", "default").commit();

                settings.edit().putString("", jSONObject2.getString("")).commit();
                settings.edit().putString("", jSONObject2.getString("")).commit();
                settings.edit().putString("DropBear", jSONObject2.getString("DropBear")).commit();
                SharedPreferences sharedPreferences2 = settings;
                sharedPreferences2.edit().putString("", jSONObject2.getString("")).commit();
                settings.edit().putString("ProxyPort", jSONObject2.getString("ProxyPort")).commit();
                settings.edit().putString("TJPublicKey", jSONObject2.optString("TJPublicKey", "")).commit();
                settings.edit().putString("TJNameServer", jSONObject2.optString("TJNameServer", "")).commit();
                // PublicKey and NameServer are required here. A server without them throws and
                // stops the copy, so the later keys keep the previous server's values.
                settings.edit().putString("Slowchave", jSONObject2.getString("PublicKey")).commit();
                settings.edit().putString("Slowhost", jSONObject2.getString("NameServer")).commit();
                settings.edit().putString("", jSONObject2.optString("", "")).commit();
                // Optional fields are written as empty strings when absent, so a value from an
                // earlier server does not survive in these keys.
                settings.edit().putString("OpenVPNHost", jSONObject2.has("OpenVPNHost") ? jSONObject2.getString("OpenVPNHost") : "").commit();
                settings.edit().putString("", jSONObject2.has("") ? jSONObject2.getString("") : "").commit();
                settings.edit().putString("", jSONObject2.has("") ? jSONObject2.getString("") : "").commit();
                settings.edit().putString("Trojan", jSONObject2.has("Trojan") ? jSONObject2.getString("Trojan") : "").commit();
            } else {
                JSONObject jSONObject3 = new JSONObject(settings.getBoolean("use_vip", false) ? configStore.getVipConfig() : configStore.getConfig());
                // Example: ServerPos 3 reads Servers[2], because serverList starts with the added
                // entry.
                JSONObject jSONObject4 = jSONObject3.getJSONArray("Servers").getJSONObject(i - 1);
                SharedPreferences sharedPreferences3 = settings;
                sharedPreferences3.edit().putString("", jSONObject4.getString("Name")).commit();
                SharedPreferences sharedPreferences4 = settings;
                if (jSONObject4.has("Flag")) {
                    sharedPreferences4.edit().putString("ServerFLAG", jSONObject4.getString("Flag")).commit();
                } else {
                    // A server without a Flag gets the fixed marker flag; "default" is kept for
                    // the random choice.
                    sharedPreferences4.edit().putString("ServerFLAG", "telrizo").commit();
                }
                settings.edit().putString("", jSONObject4.getString("")).commit();
                settings.edit().putString("", jSONObject4.getString("")).commit();
                settings.edit().putString("DropBear", jSONObject4.getString("DropBear")).commit();
                SharedPreferences sharedPreferences5 = settings;
                sharedPreferences5.edit().putString("", jSONObject4.getString("")).commit();
                settings.edit().putString("ProxyPort", jSONObject4.getString("ProxyPort")).commit();
                settings.edit().putString("TJPublicKey", jSONObject4.optString("TJPublicKey", "")).commit();
                settings.edit().putString("TJNameServer", jSONObject4.optString("TJNameServer", "")).commit();
                settings.edit().putString("Slowchave", jSONObject4.getString("PublicKey")).commit();
                settings.edit().putString("Slowhost", jSONObject4.getString("NameServer")).commit();
                settings.edit().putString("", jSONObject4.optString("", "")).commit();
                settings.edit().putString("OpenVPNHost", jSONObject4.has("OpenVPNHost") ? jSONObject4.getString("OpenVPNHost") : "").commit();
                settings.edit().putString("", jSONObject4.has("") ? jSONObject4.getString("") : "").commit();
                settings.edit().putString("", jSONObject4.has("") ? jSONObject4.getString("") : "").commit();
                settings.edit().putString("Trojan", jSONObject4.has("Trojan") ? jSONObject4.getString("Trojan") : "").commit();
            }
            // Labels are read back from settings, so they show whatever was stored last, even when
            // the copy above stopped part-way.
            AppUtils.loadServerFlag(this, serverFlagIcon, settings.getString("ServerFLAG", "default"));
            serverNameText.setText(settings.getString("", "Best Server"));
        } catch (Exception ex) {

        }
    }

    /**
     * Copies a tweak into settings for connectVpn. Position 0 is the built-in direct SSH mode,
     * with every transport flag off and no payload. Position n reads entry n-1 of the
     * country-filtered Tweaks array.
     */
    public void applyTweak(int i) {
        try {
            if (i == 0) {
                tunnelConfig.setModified(false);
                settings.edit().putString("TweakName", "Direct SSH").commit();
                settings.edit().putString("TweakFLAG", "default").commit();
                settings.edit().putString("Payload", "").commit();
                settings.edit().putBoolean("isDirectP", true).commit();
                settings.edit().putBoolean("isSSL", false).commit();
                settings.edit().putBoolean("isWebsocket", false).commit();
                settings.edit().putBoolean("", false).commit();
                settings.edit().putBoolean("isDNS", false).commit();
                settings.edit().putBoolean("isUDP", false).commit();
                settings.edit().putBoolean("", false).commit();
                settings.edit().putBoolean("isTrojan", false).commit();
                settings.edit().putBoolean("isFastDNS", false).commit();
            } else {
                tunnelConfig.setModified(false);
                JSONObject jSONObject = new JSONObject(configStore.getConfig());
                // Tweaks always come from the regular config, even in VIP mode. They pass through
                // the same country filter as loadTweaks so the indices line up.
                JSONObject jSONObject2 = filterByCountry(jSONObject.getJSONArray("Tweaks")).getJSONObject(i - 1);
                SharedPreferences sharedPreferences5 = settings;
                sharedPreferences5.edit().putString("TweakName", jSONObject2.getString("Name")).commit();
                SharedPreferences sharedPreferences6 = settings;
                if (jSONObject2.has("Flag")) {
                    sharedPreferences6.edit().putString("TweakFLAG", jSONObject2.getString("Flag")).commit();
                } else {
                    sharedPreferences6.edit().putString("TweakFLAG", "telrizo").commit();
                }
                // Direct, SSL, Payload, CustomProxy, ProxyHost, ProxyPort, Websocket, DNS and
                // DNSAddress are required, and a missing one aborts the rest of the copy. UDP,
                // FastDNS, Trojan and Port fall back to false or empty.
                settings.edit().putBoolean("isDirectP", jSONObject2.getBoolean("Direct")).commit();
                settings.edit().putBoolean("isSSL", jSONObject2.getBoolean("SSL")).commit();
                settings.edit().putBoolean("", jSONObject2.has("") ? jSONObject2.getBoolean("") : false).commit();
                settings.edit().putBoolean("isTrojan", jSONObject2.has("Trojan") ? jSONObject2.getBoolean("Trojan") : false).commit();
                SharedPreferences sharedPreferences7 = settings;
                sharedPreferences7.edit().putString("Payload", jSONObject2.getString("Payload")).commit();
                SharedPreferences sharedPreferences8 = settings;
                sharedPreferences8.edit().putBoolean("CustomProxy", jSONObject2.getBoolean("CustomProxy")).commit();
                settings.edit().putString("cProxyHost", jSONObject2.getString("ProxyHost")).commit();
                settings.edit().putString("cProxyPort", jSONObject2.getString("ProxyPort")).commit();
                settings.edit().putBoolean("isWebsocket", jSONObject2.getBoolean("Websocket")).commit();
                settings.edit().putBoolean("", jSONObject2.optBoolean("", false)).commit();
                SharedPreferences sharedPreferences9 = settings;
                sharedPreferences9.edit().putString("", jSONObject2.getString("")).commit();
                settings.edit().putBoolean("isDNS", jSONObject2.getBoolean("DNS")).commit();
                settings.edit().putString("DNSname", jSONObject2.getString("DNSAddress")).commit();
                settings.edit().putBoolean("isUDP", jSONObject2.has("UDP") ? jSONObject2.getBoolean("UDP") : false).commit();
                settings.edit().putBoolean("isFastDNS", jSONObject2.has("FastDNS") ? jSONObject2.getBoolean("FastDNS") : false).commit();
                // An empty CustomPort lets connectVpn keep the server's ports; any other value
                // overrides all of them.
                settings.edit().putString("CustomPort", jSONObject2.optString("Port", "")).commit();
            }
            AppUtils.loadTweakFlag(this, tweakFlagIcon, settings.getString("TweakFLAG", "default"));
            tweakNameText.setText(settings.getString("TweakName", "Direct"));
        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds serverList from the regular or VIP config, with the "Best Performance" entry first.
     * If the config or its Servers array cannot be read, the list stays empty; a bad entry stops
     * the loop with a partial list.
     */
    public void loadServers() {
        try {
            serverList.clear();
            JSONArray jSONArray = new JSONObject(settings.getBoolean("use_vip", false) ? configStore.getVipConfig() : configStore.getConfig()).getJSONArray("Servers");
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("Name", "Best Performance").put("Flag", "default");
            serverList.add(jSONObject);
            for (int i = 0; i < jSONArray.length(); i++) {
                serverList.add(jSONArray.getJSONObject(i));
            }
        } catch (
                JSONException e) {
        }
    }

    /**
     * Builds tweakList from the regular config only, with "Direct SSH" first and the same country
     * rule as filterByCountry. Any exception ends the loop and keeps the entries added so far.
     */
    public void loadTweaks() {
        try {
            tweakList.clear();
            JSONArray jSONArray = new JSONObject(configStore.getConfig()).getJSONArray("Tweaks");
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("Name", "Direct SSH").put("Flag", "default");
            tweakList.add(jSONObject);
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                if (settings.getBoolean("all_countries", true) || jSONObject2.getString("Country").toLowerCase().equals(settings.getString("Country", "")) || jSONObject2.getString("Country").toLowerCase().equals("telrizo")) {
                    tweakList.add(jSONObject2);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Called after a config, VIP or country change. It reloads both lists and updates the version
     * label for the config in use.
     */
    public void refreshLists() {
        serverList.clear();
        loadServers();
        tweakList.clear();
        loadTweaks();
        configVersionText.setText(settings.getBoolean("use_vip", false) ? tunnelConfig.getVipConfigVersion() : tunnelConfig.getConfigVersion());
    }


    /**
     * Lists countries in the order their tweaks appear in the Tweaks array. "none (skip)" sits at
     * position 0 and means all countries.
     */
    public final void showCountryDialog() {
        androidx.appcompat.app.a_2.a_3 builder = new androidx.appcompat.app.a_2.a_3(this);
        builder.m("Select Country");
        View inflate = getLayoutInflater().inflate(R.layout.dialog_countries, null);
        builder.n(inflate);
        countryList.clear();
        lastCountryEntry = "";
        try {
            JSONArray jSONArray = new JSONObject(configStore.getConfig()).getJSONArray("Tweaks");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("FLAG", "none (skip)");
            countryList.add(hashMap);
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                HashMap<String, String> hashMap2 = new HashMap<>();
                hashMap2.put("FLAG", jSONObject.getString("Country"));
                // Only adjacent repeats are dropped: countries A, A, B, A give A, B, A. Maps whose
                // text contains the marker value are left out, since filterByCountry keeps that
                // value for every country.
                if (!lastCountryEntry.equals(hashMap2.toString()) && !hashMap2.toString().contains("telrizo")) {
                    countryList.add(hashMap2);
                    lastCountryEntry = hashMap2.toString();
                }
            }
        } catch (JSONException e) {
        }
        countrySpinner = (Spinner) inflate.findViewById(R.id.countries);
        CountryAdapter countryAdapter2 = new CountryAdapter(this, countryList);
        countryAdapter = countryAdapter2;
        countrySpinner.setAdapter(countryAdapter2);
        int countrySpin = settings.getInt("CountrySpin", 0);
        // A stored position past the end of the rebuilt list falls back to 0, because a new config
        // can change the number of countries.
        countrySpinner.setSelection(countrySpin < countryList.size() ? countrySpin : 0);
        builder.k("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Position 0 sets all_countries. The country name is stored lowercased to match
                // the comparisons in filterByCountry and loadTweaks.
                settings.edit().putBoolean("all_countries", countrySpinner.getSelectedItemPosition() == 0).commit();
                settings.edit().putInt("CountrySpin", countrySpinner.getSelectedItemPosition()).commit();
                settings.edit().putString("Country", countryList.get(countrySpinner.getSelectedItemPosition()).get("FLAG").toLowerCase()).commit();
                // The tweak resets to position 0, because the old TweakPos may point at a
                // different tweak, or past the end, in the newly filtered list.
                settings.edit().putInt("TweakPos", 0).commit();
                applyTweak(0);
                refreshLists();
            }
        });
        builder.h("Cancel", (DialogInterface.OnClickListener) null);
        builder.a().show();
    }


    /**
     * Turns the stored server and tweak into TunnelConfig fields, then asks for VPN permission.
     * The service itself starts in onActivityResult.
     */
    public final void connectVpn() {
        // Re-applying first makes the settings reflect the current config and, for position 0,
        // draws a fresh random server.
        applyServer(settings.getInt("ServerPos", 0));
        applyTweak(settings.getInt("TweakPos", 0));
        tunnelConfig.setSshPort(settings.getString("", "22"));
        // SSH and SSL ports fall back to 22 and 443 when nothing is stored.
        tunnelConfig.setSslPort(settings.getString("", "443"));
        useTrojan = settings.getBoolean("", false) || settings.getBoolean("isTrojan", false);
        useUdpService = settings.getBoolean("", false);
        useUdp = settings.getBoolean("isUDP", false);
        useFastDns = settings.getBoolean("isFastDNS", false);
        // Read up front so the override near the end can apply to every transport branch.
        String customPort = settings.getString("CustomPort", "");

        // Unless a custom tweak is active, the tweak's transport decides host, port and payloads,
        // checked in the order websocket, DNS, plain. In websocket mode, SSL puts the tweak
        // payload into the SSL payload. Without SSL it uses port 80 in direct mode with the tweak
        // payload as the plain payload.
        if (settings.getBoolean("isWebsocket", false) && !settings.getBoolean("custom_tweak", false)) {
            if (settings.getBoolean("isSSL", true) && settings.getBoolean("CustomProxy", true)) {
                tunnelConfig.setServerHost(settings.getString("", ""));
                tunnelConfig.setDirect(false);
                tunnelConfig.setSsl(true);
                tunnelConfig.setPayload(settings.getString("", ""));
                tunnelConfig.setSslPayload(settings.getString("Payload", ""));
            }

            if (settings.getBoolean("isSSL", true)) {
                tunnelConfig.setServerHost(settings.getString("", ""));
                tunnelConfig.setDirect(false);
                tunnelConfig.setSsl(true);
                tunnelConfig.setPayload(settings.getString("", ""));
                tunnelConfig.setSslPayload(settings.getString("Payload", ""));
            } else {
                tunnelConfig.setServerHost(settings.getString("", ""));
                tunnelConfig.setServerPort("80");
                tunnelConfig.setDirect(true);
                tunnelConfig.setSsl(false);
                tunnelConfig.setPayload(settings.getString("Payload", ""));
                tunnelConfig.setSslPayload("");
            }

        } else if (settings.getBoolean("isDNS", false) && !settings.getBoolean("custom_tweak", false)) {
            // DNS mode uses an empty host and port 2222 in direct mode, carrying the tweak
            // payload.
            tunnelConfig.setServerHost("");
            tunnelConfig.setServerPort("2222");
            tunnelConfig.setDirect(true);
            tunnelConfig.setPayload(settings.getString("Payload", ""));
            tunnelConfig.setSslPayload("");
            tunnelConfig.setSsl(settings.getBoolean("isSSL", true));
        } else {
            // The plain path, also taken for every custom tweak, connects on the DropBear port
            // with the tweak's Direct and SSL flags.
            tunnelConfig.setServerHost(settings.getString("", ""));
            tunnelConfig.setServerPort(settings.getString("DropBear", ""));
            tunnelConfig.setDirect(settings.getBoolean("isDirectP", false));

            tunnelConfig.setSslPayload("");
            tunnelConfig.setPayload(settings.getString("Payload", ""));
            tunnelConfig.setSsl(settings.getBoolean("isSSL", true));
        }

        // CustomProxy defaults to true, so the tweak's cProxyHost and cProxyPort apply unless the
        // tweak turns it off. Either way the port falls back to 8080.
        if (!settings.getBoolean("CustomProxy", true)) {
            tunnelConfig.setProxyHost(settings.getString("", ""));
            tunnelConfig.setProxyPort(settings.getString("ProxyPort", "8080"));
        } else {
            tunnelConfig.setProxyHost(settings.getString("cProxyHost", ""));
            tunnelConfig.setProxyPort(settings.getString("cProxyPort", "8080"));
        }

        // Example: a CustomPort of "8443" sets the server, SSH and SSL ports all to 8443,
        // replacing every port set above.
        if (!customPort.isEmpty()) {
            tunnelConfig.setServerPort(customPort);
            tunnelConfig.setSshPort(customPort);
            tunnelConfig.setSslPort(customPort);
        }

        // The local port is fixed at 8989 for every session.
        tunnelConfig.setLocalPort("8989");
        tunnelConfig.setUsername("placeholder");
        tunnelConfig.setPassword("placeholder");

        if (tunnelConfig.getUsername().isEmpty() || tunnelConfig.getPassword().isEmpty()) {
            Toast.makeText(this, "Please input username and password", Toast.LENGTH_SHORT).show();
        } else {
            // VpnService.prepare returns null when permission is already granted. In that case
            // onActivityResult is called directly with request code 0 and RESULT_OK; otherwise the
            // system consent screen returns there later.
            Intent intent = VpnService.prepare(this);
            if (intent != null) {
                startActivityForResult(intent, 0);
            } else {
                onActivityResult(0, RESULT_OK, null);
            }
        }
    }

    // Starts the bundled DNS tunnel binary with the configured resolver and key.
    public final void runDnsForwarder() {
        // The helper ships as a native library, so it runs straight from nativeLibraryDir.
        final String libFile = "libstartdns.so";
        final String[] cmd;
        final String libPath;
        libPath = "" + getApplicationInfo().nativeLibraryDir;
        cmd = new String[]{libPath + "/" + libFile, "-udp", settings.getString("DNSname", "") + ":53", "-pubkey", String.valueOf(tunnelConfig.getDnsPublicKey()), String.valueOf(tunnelConfig.getDnsNameServer())};
        // exec runs on its own thread so process start-up stays off the UI thread. The process
        // lands in the static dnsProcess, and a start failure is ignored.
        new Thread(new Runnable() {
            public void run() {
                try{dnsProcess = Runtime.getRuntime().exec(cmd);}catch (IOException e){}
            }
        }).start();
    }

    /**
     * Runs on disconnect and on sniffing detection in DNS mode. It extracts libstartdns into the
     * files directory and passes the result to ExecutableFileUtils.kill, then clears both helper
     * fields.
     */
    public final void extractDnsBinary(){
        String libType = "libstartdns";
        File dstFile = new File(getFilesDir(), libType);
        dnsBinaryFile = NativeLibExtractor.extract(this, libType, dstFile);
        if (dnsBinaryFile != null)
            if (dnsBinaryFile != null) {
                try {
                    // Errors here are ignored so the disconnect that follows still runs.
                    ExecutableFileUtils.kill(dnsBinaryFile);
                } catch (Exception e) {
                }
            }
        pendingProcess = null;
        dnsBinaryFile = null;
    }

    /**
     * z makes the check silent and z2 selects the VIP URL; the callback compares against the
     * matching stored version. onResume and the VIP switch call it silently, while the menu entry
     * shows feedback.
     */
    public void checkConfigUpdate(boolean z, boolean z2) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Checking For New Config Update");
        new HttpTask(this, z2 ? ConfigUrls.VIP_CONFIG_URL : ConfigUrls.CONFIG_URL, new ConfigUpdateCallback(this, z, progressDialog, z2)).execute(new String[0]);
    }

    /**
     * Uses the TrafficMonitor counter unless a non-custom tweak uses UDP or FastDNS, in which case
     * it reads the OpenVPNService figures. When the matching service is not running it returns
     * early, leaving the last values shown.
     */
    public final void refreshTrafficStats() {
        TextView textView;
        String str;
        if (settings.getBoolean("custom_tweak", false) || !(useUdp || useFastDns)) {
            if (!isVpnRunning()) {
                return;
            }
            TrafficMonitor.Counter counter = TrafficMonitor.getInstance().getCounter();
            uploadText.setText(counter.format(counter.getSentBytes(), false));
            final TextView textView2 = downloadText;
            long received = counter.getReceivedBytes();
            str = counter.format(received, false);
            textView = textView2;
        } else {
            OpenVPNService openVPNService = openVpnService;
            if (openVPNService == null || !openVPNService.isRunning()) {
                return;
            }
            OpenVPNService.Traffic traffic = openVpnService.getTraffic();
            uploadText.setText(BaseVpnActivity.formatBytes(traffic.sent));
            final TextView textView3 = downloadText;
            String formatted = BaseVpnActivity.formatBytes(traffic.received);
            str = formatted;
            textView = textView3;
        }
        textView.setText(str);

    }

    public final void showAboutDialog() {

        new f2.b_2.b_3(this)
                .i("EXAMPLE VPN FEATURES")
                .d("+ Example VPN is Free SSH VPN\n" +
                        "+ It Secured your Privacy\n" +
                        "+ High speed Internet\n" +
                        "+ Good Gaming Servers\n" +
                        "+ Have different Country Tweaks\n" +
                        "+ Different premium and fast servers\n\n"
                        + "For more info, visit vpnsite.example or our telegram channel https//t.me/examplegroup")
                .e(R.drawable.pic4)
                .g("Close")
                .j();
    }

    /**
     * Request code 0 is the VPN permission result, arriving either from the consent screen or
     * directly from connectVpn. Exactly one of UDPService, OpenVPNService, InjectorService or
     * VpnManager is started.
     */
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        if (i == 0) {
            // UDP, FastDNS and UDP-service tweaks need OpenVPN support on this CPU. Without it the
            // method returns before starting anything and also skips the super call.
            if (!AppUtils.isOpenVpnSupported() && !settings.getBoolean("custom_tweak", false) && (useUdp || useFastDns || useUdpService)) {
                Toast.makeText(this, "OpenVPN not support in this device's CPU architecture", Toast.LENGTH_SHORT).show();
                return;
            }
            // Every earlier branch requires custom_tweak to be off, so a custom tweak always
            // reaches InjectorService.
            if (!settings.getBoolean("custom_tweak", false) && useUdpService) {
                Intent intent2 = new Intent(this, UDPService.class).putExtra(UDPService.EXTRA_NAME, (int) R.string.app_name).putExtra(UDPService.EXTRA_TITLE, settings.getString("TweakName", "")).putExtra(UDPService.EXTRA_ICON, (int) R.drawable.ic_launcher).putExtra(UDPService.EXTRA_SERVER, settings.getString("", ""));
                String str = "";
                startService(intent2.putExtra(UDPService.EXTRA_USERNAME, new String(Base64.decode(new String(Base64.decode(new String(Base64.decode(new String(Base64.decode(new String(Base64.decode(new String(Base64.decode(new String(new char[]{}).getBytes(), 0)).getBytes(), 0)).getBytes(), 0)).getBytes(), 0)).getBytes(), 0)).getBytes(), 0))).putExtra(UDPService.EXTRA_PASSWORD, new String(Base64.decode(new String(Base64.decode(new String(Base64.decode(new String(Base64.decode(new String(Base64.decode(new String(Base64.decode(new String(new char[]{}).getBytes(), 0)).getBytes(), 0)).getBytes(), 0)).getBytes(), 0)).getBytes(), 0)).getBytes(), 0))).putExtra(UDPService.EXTRA_CONNECTED_TEXT, "<font color=#228B22><b>VPN Connected</b></font>").putExtra(UDPService.EXTRA_EXCLUDED_APPS, str));
            } else if (!settings.getBoolean("custom_tweak", false) && (useUdp || useFastDns)) {
                // tunnelConfig is prepared before the CONNECT intent is sent, and FASTDNS passes
                // which of the two modes the tweak chose.
                tunnelConfig.prepareOpenVpn(this);
                startService(new Intent(this, OpenVPNService.class).setAction("net.openvpn.openvpn.CONNECT").putExtra("NAME", (int) R.string.app_name).putExtra("TITLE", settings.getString("TweakName", "")).putExtra("ICON", (int) R.drawable.ic_launcher).putExtra("USER", tunnelConfig.getUsername()).putExtra("PASS", tunnelConfig.getPassword()).putExtra("EXCLUDE_APPS", (String) "").putExtra("FASTDNS", useFastDns));
            } else if (settings.getBoolean("custom_tweak", false) || !useTrojan) {
                Intent intent3 = new Intent(this, InjectorService.class);
                intent3.setAction("START_INJECTOR");
                startService(intent3);
            } else {
                // This path sets the connecting state itself, since no service intent is sent.
                VpnManager.INSTANCE.start(this);

                VpnStateMonitor.setState(R.string.state_connecting);
                VpnStateMonitor.notifyState(R.string.state_connecting);
            }

        }

        super.onActivityResult(i, i2, intent);
    }

    /**
     * Back does not close the screen: the task moves to the background so the session keeps
     * running, and leaving goes through the Exit button.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this, "VPN Connection will begin running in background, so please press the Exit button For Confirmation!", Toast.LENGTH_SHORT).show();
        moveTaskToBack(true);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Installed first so crashes during the rest of setup also reach CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        FirebaseAnalytics.getInstance(this);
        initBase();
        uiHandler = new Handler();
        appPrefs = getSharedPreferences("pref", 0);
        tunnelConfig = new TunnelConfig(this);
        configStore = new ConfigStore(this);
        settings = telrizoApplication.getSettings();
        // On first start the bundled regular and VIP configs are imported from assets and their
        // versions recorded, giving later update checks a baseline.
        if (settings.getBoolean("firstStart", true)) {
            try {
                configStore.importConfig(AppUtils.readAsset(this, "defconf"));
                configStore.importConfig(AppUtils.readAsset(this, "vip_defconf"));
                tunnelConfig.setConfigVersion(new JSONObject(configStore.getConfig()).getString("Version"));
                tunnelConfig.setVipConfigVersion(new JSONObject(configStore.getVipConfig()).getString("Version"));
                // firstStart is cleared before WSDomain is read. A default config without WSDomain
                // therefore still counts as imported, and the import does not repeat.
                settings.edit().putBoolean("firstStart", false).commit();
                tunnelConfig.setWsDomain(new JSONObject(configStore.getConfig()).getString("WSDomain"));
            } catch (Exception e) {
            }
        }
        setContentView(R.layout.activity_main);

        // Only the second consent request acts on success, opening the form when one is available;
        // the first has empty callbacks.
        z3.d_2 build = new z3.d_2.a_2().b(false).a();
        consentInformation = z3.f_2.a(this);
        consentInformation.requestConsentInfoUpdate(this, build, new c_2.b_2() {
            @Override
            public void onConsentInfoUpdateSuccess() {
            }
        }, new c_2.a_2() {
            @Override
            public void onConsentInfoUpdateFailure(e_2 requestConsentError) {

            }
        });
        consentInformation.requestConsentInfoUpdate(this, build,new c_2.b_2() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                if (consentInformation.isConsentFormAvailable()) {
                    showConsentForm();}
            }
        },new c_2.a_2() {
            @Override
            public void onConsentInfoUpdateFailure(e_2 requestConsentError) {

            }
        });
        // initData marks fresh data. The version code stored here is what clearDataIfUpgraded
        // compares against.
        if (settings.getBoolean("initData", true)) {
            try {
                settings.edit().putInt("last_version", AppUtils.getVersionCode(this)).commit();

            } catch (IOException e) {
                e.printStackTrace();
            }
            settings.edit().putBoolean("initData", false).commit();

        }
        // On detection, the DNS helper is handled in DNS mode, the VPN stops and an exit-only
        // prompt appears. The detector runs only between the connected and disconnected states.
        sniffingDetector = new AppDetector(this, ConfigUrls.SNIFFER_LIST_URL, new AppDetector.OnDetectedListener() {
            @Override
            public void onDetected(ArrayList arrayList) {
                if(settings.getBoolean("isDNS",false)) {extractDnsBinary();}
                stopVpn();
                new f2.b_2.b_3(MainActivity.this)
                        .i("Sniffing or Torrent App!")
                        .d(String.format("", TextUtils.join(", ", (String[]) arrayList.toArray(new String[arrayList.size()]))))
                        .h(g2.b_2.HEADER_WITH_ICON)
                        .f(R.drawable.ic_launcher)
                        .e(R.drawable.pic2)
                        .g("Exit")
                        .b(new f_2.n_2() {
                            @Override
                            public void a(f_2 dialog, c2.b_2 which) {
                                finishAffinity();
                            }
                        })
                        .c(Boolean.FALSE)
                        .j();
            }
        });
        // From API 33 notifications need a runtime grant. 0 is PERMISSION_GRANTED, and 22 is the
        // request code passed along.
        if (Build.VERSION.SDK_INT >= 33) {
            if (checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                y.b_2.p(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 22);
            }
        }
        loadExtras();
        setupExtras();
        startExtras();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        rippleView = (RippleBackground) findViewById(R.id.ripple);
        uploadText = (TextView) findViewById(R.id.upload);
        downloadText = (TextView) findViewById(R.id.download);
        configVersionText = (TextView) findViewById(R.id.config_version);
        statusText = (TextView) findViewById(R.id.vpn_status);
        toolbar = (CenteredToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        y().u(getString(R.string.app_name));
        // The version label follows use_vip, showing either the regular or the VIP config version.
        configVersionText.setText(settings.getBoolean("use_vip", false) ? tunnelConfig.getVipConfigVersion() : tunnelConfig.getConfigVersion());
        connectButton = (ImageView) findViewById(R.id.connect);
        // One button toggles the session. When running it handles the DNS helper and stops the
        // VPN. Otherwise it needs a connected network, starts the DNS helper first when the stored
        // tweak uses DNS, then calls connectVpn.
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isVpnRunning()) {
                    if (settings.getBoolean("isDNS", false)) extractDnsBinary();
                    stopVpn();
                } else if (isInternetConnected()){
                    if (settings.getBoolean("isDNS", false)) {
                        runDnsForwarder();
                    }
                    connectVpn();
                }
            }
        });
        serverFlagIcon = (ImageView) findViewById(R.id.imageIconSpinner);
        serverNameText = (TextView) findViewById(R.id.imageNameSpinner);
        AppUtils.loadServerFlag(this, serverFlagIcon, settings.getString("ServerFLAG", "default"));
        serverNameText.setText(settings.getString("", "Best Performance"));
        serverListLayout = (LinearLayout) findViewById(R.id.serverListLayout);
        serverListLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            @Override
            public void onClick(View view) {
                // Orientation 1 is VERTICAL, typeface style 3 is BOLD_ITALIC and colour -1 is
                // opaque white.
                LinearLayout listLayout = new LinearLayout(MainActivity.this);
                listLayout.setOrientation(1);
                TextView servers = new TextView(MainActivity.this);
                servers.setPadding(10, 10, 10, 10);
                servers.setTypeface(null, 3);
                servers.setTextColor(-1);
                servers.setText("< SERVER LIST");
                listLayout.addView(servers);
                final RecyclerView listView1 = new RecyclerView(MainActivity.this);
                listView1.setHasFixedSize(true);
                listView1.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                listView1.setItemAnimator(new DefaultItemAnimator());
                // The stored server is passed as the current selection, so ServerPos must be a
                // valid index into serverList.
                ServerListAdapter serverAdapter = new ServerListAdapter(MainActivity.this, serverList.get(settings.getInt("ServerPos", 0)), true, serverList);
                listView1.setAdapter(serverAdapter);
                listView1.g1(settings.getInt("ServerPos", 0));
                listLayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                listLayout.addView(listView1);
                final BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(listLayout);
                dialog.show();
                ((ServerListAdapter) listView1.getAdapter()).setOnItemClickListener(new ServerListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(JSONObject jSONObject) {
                        // indexOf relies on JSONObject identity equality, so the clicked item must
                        // be one of the serverList objects. The position is stored as ServerPos
                        // and applied at once.
                        int indexOf = serverList.indexOf(jSONObject);
                        settings.edit().putInt("ServerPos", indexOf).commit();
                        showExtras();
                        applyServer(indexOf);
                        dialog.dismiss();

                    }
                });
            }
        });
        tweakFlagIcon = (ImageView) findViewById(R.id.imageIconTweak);
        tweakNameText = (TextView) findViewById(R.id.imageNameTweak);
        AppUtils.loadTweakFlag(this, tweakFlagIcon, settings.getString("TweakFLAG", "default"));
        tweakNameText.setText(settings.getString("TweakName", "Direct SSH"));
        tweakListLayout = (LinearLayout) findViewById(R.id.tweakListLayout);
        tweakListLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            @Override
            public void onClick(View view) {
                LinearLayout listLayout = new LinearLayout(MainActivity.this);
                listLayout.setOrientation(1);
                TextView tweaks = new TextView(MainActivity.this);
                tweaks.setPadding(10, 10, 10, 10);
                tweaks.setTypeface(null, 3);
                tweaks.setTextColor(-1);
                tweaks.setText("< TWEAKS LIST");
                listLayout.addView(tweaks);
                final EditText editText = new EditText(MainActivity.this);
                editText.setSingleLine(true);
                editText.setHint("Search here...");
                editText.setHintTextColor(getResources().getColor(R.color.colorAccent));
                editText.setTextColor(getResources().getColor(R.color.colorAccent));
                editText.setTextSize(13.0f);
                editText.setBackgroundResource(R.drawable.item_bg);
                editText.setPadding(38, 38, 38, 38);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                layoutParams.setMargins(24, 24, 24, 24);
                editText.setLayoutParams(layoutParams);
                listLayout.addView(editText);
                final RecyclerView recyclerView = new RecyclerView(MainActivity.this);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                ServerListAdapter tweakAdapter = new ServerListAdapter(MainActivity.this,tweakList.get(settings.getInt("TweakPos", 0)), false,tweakList);
                recyclerView.setAdapter(tweakAdapter);
                recyclerView.g1(settings.getInt("TweakPos", 0));
                listLayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                listLayout.addView(recyclerView);
                final BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(listLayout);
                dialog.show();
                editText.addTextChangedListener(new TextWatcher() {
                    // Filters on every edit by a case-insensitive substring of Name; an empty
                    // query matches all tweaks. The sheet keeps at least 80% of the screen height,
                    // for example 1600 px on a 2000 px display, so it does not shrink while
                    // filtering.
                    public void afterTextChanged(Editable editable) {
                        ArrayList<JSONObject> arrayList = new ArrayList<>();
                        for (JSONObject x : tweakList) {
                            if (x.optString("Name", "").toLowerCase().contains(editable.toString().toLowerCase()))  {
                                arrayList.add(x);
                            }
                        }
                        ((ServerListAdapter) recyclerView.getAdapter()).updateList(arrayList);
                        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.8d);
                        listLayout.setMinimumHeight(height);
                    }

                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    }

                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    }
                });
                ((ServerListAdapter) recyclerView.getAdapter()).setOnItemClickListener(new ServerListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(JSONObject jSONObject) {
                        // The position is looked up in the full tweakList, not the filtered view.
                        // TweakPos therefore stays a valid index for applyTweak even after
                        // searching.
                        int pos = tweakList.indexOf(jSONObject);
                        settings.edit().putInt("TweakPos", pos).commit();
                        applyTweak(pos);
                        dialog.dismiss();
                    }
                });
            }
        });
        // Both lists must be filled before either picker opens, since the click handlers index
        // into them.
        loadServers();
        loadTweaks();
        NavigationView nav = (NavigationView) findViewById(R.id.drawer);
        bindNavSwitch(nav, R.id.vip_user, "use_vip", false, new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Switching account type resets the server to "Best Performance" and stores the
                // new flag. It then rebuilds the lists from the matching config and silently
                // checks that config for updates.
                settings.edit().putInt("ServerPos", 0).commit();
                applyServer(0);
                settings.edit().putBoolean("use_vip", isChecked).commit();
                refreshLists();
                checkConfigUpdate(true, settings.getBoolean("use_vip", false));
            }
        });
        bindNavSwitch(nav, R.id.custom_tweak, "custom_tweak", false, new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning on a custom tweak or custom server disables the matching list, the same
                // rule updateControlsEnabled applies.
                tweakListLayout.setEnabled(!isChecked);
                settings.edit().putBoolean("custom_tweak", isChecked).commit();
            }
        });
        bindNavSwitch(nav, R.id.custom_server, "custom_server", false, new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                serverListLayout.setEnabled(!isChecked);
                settings.edit().putBoolean("custom_server", isChecked).commit();
            }
        });
        bindNavSwitch(nav, R.id.dns_forwarder, "dns_forwarder", true, new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settings.edit().putBoolean("dns_forwarder", isChecked).commit();

            }
        });
        bindNavSwitch(nav, R.id.udp_forwarder, "udp_forwarder", true, new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settings.edit().putBoolean("udp_forwarder", isChecked).commit();

            }
        });
        bindNavSwitch(nav, R.id.cpu_wakelock, "cpu_wakelock", true, new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settings.edit().putBoolean("cpu_wakelock", isChecked).commit();

            }
        });
        bindNavSwitch(nav, R.id.notif_sound, "is_sound", false, new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settings.edit().putBoolean("is_sound", isChecked).commit();

            }
        });
        bindNavSwitch(nav, R.id.dark_mode, "is_dark", false, new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // The stored flag, not isChecked, decides the new value, and recreate rebuilds the
                // activity so the mode takes effect.
                if (settings.getBoolean("is_dark", false)) {
                    settings.edit().putBoolean("is_dark", false).commit();
                    e.f_2.F(1);
                } else {
                    settings.edit().putBoolean("is_dark", true).commit();
                    e.f_2.F(2);
                }

                recreate();
                updateControlsEnabled(isVpnRunning());
            }
        });

        nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Every item returns true, unknown ids included, so the selection is always
                // consumed.
                drawerLayout.h();
                switch (menuItem.getItemId()) {
                    case R.id.custom_server:
                        new ServerDialog(MainActivity.this).show();
                        return true;
                    case R.id.vip_user:
                        new VipDialog(MainActivity.this).show();
                        return true;
                    case R.id.custom_tweak:
                        new TweakDialog(MainActivity.this, "Custom Tweaks").show();
                        return true;
                    case R.id.dns_forwarder:
                        new DnsForwarderDialog(MainActivity.this).show();
                        return true;
                    case R.id.select_country:
                        showCountryDialog();
                        return true;
                    case R.id.geo_location:
                        showIpDetails();
                        return true;
                    case R.id.telegram:
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://t.me/exampleofficial")));
                        return true;
                    case R.id.dclear:
                        confirmClearData();
                        return true;
                    default:
                        return true;
                }
            }
        });
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        e.b_2 toggle = new e.b_2(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(toggle);
        toggle.i();
        scrollArrow = (ImageView) findViewById(R.id.scrl);
        View bottomSheet = coordinatorLayout.findViewById(R.id.bottomsheet);
        accountButton = (Button) findViewById(R.id.btnAccount);
        final BottomSheetBehavior<View> sheetBehav = BottomSheetBehavior.from(bottomSheet);
        sheetBehav.N(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float f) {
            }

            @Override
            public void onStateChanged(View view, int i) {
                // The values are BottomSheetBehavior states, with 3 expanded and 4 collapsed. The
                // action button's label follows the sheet, switching between clearing logs and
                // exiting.
                switch (i) {
                    case 2:
                        sheetBehav.P(false);
                        return;
                    case 3:
                        accountButton.setText("Clear Logs");
                        scrollArrow.setImageResource(R.drawable.scrool_down);
                        return;
                    case 4:
                        accountButton.setText("Exit");
                        scrollArrow.setImageResource(R.drawable.scrool_up);
                        return;
                    default:
                        return;
                }
            }
        });

        // Tapping the header switches between the expanded and collapsed states.
        findViewById(R.id.bottom_sheet_header).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sheetBehav.K() == 3) {
                    sheetBehav.S(4);
                } else {
                    sheetBehav.S(3);
                }
            }
        });

        // The action matches the label set in onStateChanged: 4 asks to exit, 3 clears the logs,
        // and other states do nothing.
        accountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sheetBehav.K() == 4) {
                    confirmExit();
                } else if (sheetBehav.K() == 3) {
                    LogFragment.clearLogs();
                }
            }
        });

        VpnStateMonitor.setListener(new VpnStateMonitor.StateListener() {
            @Override
            public void onStateChanged(final int i) {
                // Posted through uiHandler, which onCreate created on the main thread, because
                // views may only be touched there.
                uiHandler.post(new Runnable() {
                    public void run() {
                        statusText.setText(getString(i));
                        switch (i) {
                            // While authenticating, connecting or reconnecting, the lists are
                            // locked so the selection cannot change mid-connect.
                            case R.string.state_auth:
                            case R.string.state_connecting:
                            case R.string.state_reconnecting:
                                updateControlsEnabled(false);
                                return;
                            case R.string.state_connected:
                                rippleView.stopRippleAnimation();
                                rippleView.setRippleColor(getResources().getColor(R.color.colorConnected));
                                rippleView.startRippleAnimation();

                                // The sniffing detector and traffic counter start on connect; the
                                // disconnected case stops them again.
                                sniffingDetector.start();
                                updateControlsEnabled(false);
                                TrafficMonitor.getInstance().getCounter().start();
                                connectButton.setImageResource(R.drawable.disconnect_btn);
                                loadExtras();
                                showExtras();
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        MainActivity.this.isFinishing();
                                    }
                                }, 2000);
                                return;

                            // Disconnect reverses connect: the ripple takes the disconnected
                            // colour, the detector and counter stop, the connect icon returns and
                            // the lists unlock.
                            case R.string.state_disconnected:
                                rippleView.stopRippleAnimation();
                                rippleView.setRippleColor(getResources().getColor(R.color.colorDisconnected));
                                rippleView.startRippleAnimation();
                                sniffingDetector.stop();
                                updateControlsEnabled(true);
                                TrafficMonitor.getInstance().getCounter().stop();
                                connectButton.setImageResource(R.drawable.connect_btn);
                                showExtras();
                                return;
                            default:
                                return;
                        }
                    }
                });
            }
        });
        // Closes the activity when the app name or package differs from the expected values.
        String expectedStringValue = new String(new byte[]{});
        String expectedPackageName = new String(new byte[]{});
        String actualStringValue = getString(R.string.app_name);
        String actualPackageName = getApplicationContext().getPackageName();

        if (!expectedStringValue.equals(actualStringValue)) {
            finish();
        }
        if (!expectedPackageName.equals(actualPackageName)) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        releaseBase();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_about:
                showAboutDialog();
                break;
            case R.id.menu_update:
                // This check is not silent, so the user sees progress and the up-to-date toast.
                checkConfigUpdate(false, settings.getBoolean("use_vip", false));
                break;

            case R.id.morevpn:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
                break;
        }
        // The superclass result is returned so unhandled items keep their default handling.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the one-second updates while the screen is hidden.
        trafficTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so an app upgrade is detected without a cold start.
        clearDataIfUpgraded();

        trafficTimer = new Timer();
        // Starts without delay and repeats every 1000 ms. The work moves to the UI thread because
        // TimerTask runs on the timer's own thread.
        trafficTimer.schedule(new TimerTask() {
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        refreshTrafficStats();
                    }
                });
            }
        }, 0, 1000);

        // The indicator is set from isVpnRunning here, so the screen matches the session even
        // without a new state callback.
        if (isVpnRunning()) {
            rippleView.stopRippleAnimation();
            rippleView.setRippleColor(getResources().getColor(R.color.colorConnected));
            rippleView.startRippleAnimation();
            updateControlsEnabled(false);
        } else {
            statusText.setText("VPN Disconnected");
            connectButton.setImageResource(R.drawable.connect_btn);
            rippleView.stopRippleAnimation();
            rippleView.setRippleColor(getResources().getColor(R.color.colorDisconnected));
            rippleView.startRippleAnimation();
            updateControlsEnabled(true);
        }

        // Every resume silently checks the config currently in use.
        checkConfigUpdate(true, settings.getBoolean("use_vip", false));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinds only when a binding is recorded, and resets the flag so a later stop does not
        // unbind twice.
        if (serviceBound) {
            unbindService(vpnServiceConnection);
            serviceBound = false;
        }
    }


}
