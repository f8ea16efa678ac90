/*
 * Robolectric tests for the secondary screens, each built with Robolectric.buildActivity, after
 * StartExample.launch where the tests read MainActivity statics. Dialogs are taken from
 * ShadowDialog.getLatestDialog and searched by view type, so the order of fields in their layouts
 * matters. Settings, VIP login and the exclude-apps picker store their results in ServerPrefs or
 * telrizoApplication.prefs, and the tests read them back. Work that finishes later is awaited by
 * polling the main looper.
 */
package com.telrizo.altaufikvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.settings.ServerPrefs;
import apps.AppAdapter;
import apps.AppEntry;
import com.sun.net.httpserver.HttpServer;
import com.technore.tunnel.logger.VPNLog;
import com.telrizo.altaufikvpn.activities.AboutActivity;
import com.telrizo.altaufikvpn.activities.IPLocationActivity;
import com.telrizo.altaufikvpn.activities.LogsActivity;
import com.telrizo.altaufikvpn.activities.MainActivity;
import com.telrizo.altaufikvpn.activities.SettingsActivity;
import com.telrizo.altaufikvpn.activities.VIPLoginActivity;
import com.telrizo.altaufikvpn.util.CustomEditText;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The secondary screens: settings and their dialogs, VIP login, logs, IP location, about. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Polls up to 400 times at 25 ms, about 10 seconds, draining the main looper each round, and
     * fails if done never holds.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Adds every view of the type to found, root included, in depth-first child order and returns
     * the same list, so callers can index fields by their place in the layout.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * The decor view is not laid out here; callers only search it or lay out parts themselves.
     */
    static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    /**
     * Launches the main screen first so the MainActivity statics read by these tests, such as
     * serverButton, are set.
     */
    static SettingsActivity settings() throws Exception {
        StartExample.launch();
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customServerAndTweakBoxesReachServerPrefs() throws Exception {
        SettingsActivity activity = settings();
        click(activity, R.id.settings_custom_server_config);
        List<CustomEditText> fields = find(dialogView(), CustomEditText.class, new ArrayList<>());
        // The six CustomEditText fields are filled in layout order; the asserts map them to host,
        // SSH port, Dropbear port, SSL port, username and password.
        String[] values = {"127.0.0.1", "2222", "2223", "2224", "user", "secret"};
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Checking custom server disables the main screen's server button, and ServerPrefs then
        // returns the typed values with the ports parsed as numbers.
        click(activity, R.id.settings_custom_server);
        assertFalse(MainActivity.serverButton.isEnabled());
        ServerPrefs prefs = new ServerPrefs();
        assertEquals("127.0.0.1", prefs.getHost());
        assertEquals(2222, prefs.getSshPort());
        assertEquals(2223, prefs.getDropbearPort());
        assertEquals(2224, prefs.getSslPort());
        assertEquals("user", prefs.getUsername());
        assertEquals("secret", prefs.getPassword());

        click(activity, R.id.settings_custom_tweak_config);
        View tweak = dialogView();
        RadioGroup modes = find(tweak, RadioGroup.class, new ArrayList<>()).get(0);
        // Selecting child 3 of the mode group yields tun mode 3, and the tweak host then replaces
        // the server host in ServerPrefs.
        modes.check(modes.getChildAt(3).getId());
        find(tweak, CustomEditText.class, new ArrayList<>()).get(0).setText("127.0.0.2");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        click(activity, R.id.settings_custom_tweak);
        assertFalse(MainActivity.tweakButton.isEnabled());
        assertEquals(3, prefs.getTunMode());
        assertEquals("127.0.0.2", prefs.getHost());

        // A new settings screen reloads the saved box states; unchecking custom server enables the
        // server button again but leaves the host set by the tweak.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.settings_custom_server)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.settings_dns_forwarder)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.settings_is_sound)).isChecked());
        click(again, R.id.settings_custom_server);
        assertTrue(MainActivity.serverButton.isEnabled());
        assertEquals("127.0.0.2", prefs.getHost());
    }

    @Test
    public void vipLoginThenVipBoxUsesVipAccount() throws Exception {
        // Seeds a stored VIP username so that the login screen can be seen to prefill it.
        new ServerPrefs().editor.putString("VIPUSERNAME", "old").commit();
        SettingsActivity activity = settings();
        click(activity, R.id.settings_vip_config);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The login screen is built from the intent that settings started, as the system would
        // start it.
        VIPLoginActivity login = Robolectric.buildActivity(VIPLoginActivity.class, started).setup().get();
        EditText username = login.findViewById(R.id.settings_username);
        assertEquals("old", username.getText().toString());
        username.setText("vipuser");
        ((EditText) login.findViewById(R.id.settings_password)).setText("vippass");
        click(login, R.id.settings_login);
        assertTrue(login.isFinishing());

        // Seeds ServerPos 2 so that turning on use VIP can be seen to reset it to 0, while
        // ServerPrefs answers with the VIP credentials.
        telrizoApplication.prefs.edit().putInt("ServerPos", 2).commit();
        click(activity, R.id.settings_use_vip);
        ServerPrefs prefs = new ServerPrefs();
        assertEquals("vipuser", prefs.getUsername());
        assertEquals("vippass", prefs.getPassword());
        assertEquals(0, telrizoApplication.prefs.getInt("ServerPos", -1));
    }

    @Test
    public void excludeAppsPickerListsOtherLauncherAppsAndSavesTheChoice() throws Exception {
        SettingsActivity activity = settings();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers two launcher entries, one from another package and one from this app, so the
        // picker can be seen to leave out the app's own package.
        for (String pkg : new String[]{"org.example.sniffer", activity.getPackageName()}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = pkg;
            info.nonLocalizedLabel = new SpannableString("Sniffer " + pkg);
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, info);
        }
        click(activity, R.id.settings_exclude_apps_config);
        RecyclerView list = find(dialogView(), RecyclerView.class, new ArrayList<>()).get(0);
        // The list becomes visible once the app list has loaded, so the test waits for that before
        // reading the adapter.
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        AppAdapter adapter = (AppAdapter) list.getAdapter();
        List<String> packages = new ArrayList<>();
        for (AppEntry entry : adapter.items) {
            packages.add(entry.packageName);
        }
        assertTrue(packages.contains("org.example.sniffer"));
        assertFalse(packages.contains(activity.getPackageName()));

        EditText search = find(dialogView(), EditText.class, new ArrayList<>()).get(0);
        // The search filters as it is typed: text that matches nothing leaves 0 items, and part of
        // the package name leaves 1.
        search.setText("no such app");
        assertEquals(0, adapter.getItemCount());
        search.setText("org.example");
        assertEquals(1, adapter.getItemCount());
        // Lays out the list by hand so that a view holder exists at position 0 to tick.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        ((AppAdapter.Holder) list.findViewHolderForAdapterPosition(0)).check.performClick();

        click(activity, R.id.settings_exclude_apps);
        // The ternary yields an empty string when exclude_apps is off, so the assert needs both
        // the flag on and the ticked package saved.
        assertEquals("org.example.sniffer", telrizoApplication.prefs.getBoolean("exclude_apps", false)
                ? telrizoApplication.prefs.getString("exclude_apps_list", "") : "");
    }

    @Test
    public void logsFollowVpnLogAndClear() {
        // Clears lines from earlier tests so the screen starts with only what this test logs.
        VPNLog.clearLog();
        VPNLog.logInfo("first line");
        LogsActivity activity = Robolectric.buildActivity(LogsActivity.class).setup().get();
        TextView text = activity.findViewById(android.R.id.text1);
        assertTrue(text.getText().toString().contains("first line"));
        // Lines logged after the screen opens appear only once the main looper runs.
        VPNLog.logInfo("<b>second line</b>");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text.getText().toString().contains("second line"));
        // Clearing empties the text view, and back finishes the screen.
        click(activity, R.id.logs_clear);
        assertEquals("", text.getText().toString());
        click(activity, R.id.button_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ipLocationShowsTheAnswerOrOffline() throws Exception {
        // src/test/resources/hosts (surefire argLine) names this machine for ip-api.com
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        // Serves a fixed success answer at /json; the screen must show the IP, country and city
        // taken from it.
        server.createContext("/json", exchange -> {
            byte[] body = ("{\"status\":\"success\",\"query\":\"10.9.8.7\",\"country\":\"Testland\",\"countryCode\":\"TL\","
                    + "\"regionName\":\"North\",\"city\":\"Testville\",\"timezone\":\"UTC\",\"isp\":\"Local\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            IPLocationActivity activity = Robolectric.buildActivity(IPLocationActivity.class).setup().get();
            TextView info = activity.findViewById(R.id.location_info);
            idleUntil(() -> info.getText().toString().contains("Testville"));
            assertTrue(info.getText().toString().contains("10.9.8.7"));
            assertTrue(info.getText().toString().contains("Testland"));
        } finally {
            // The server stops before the second screen opens, so that screen's request fails and
            // it must show its No internet text.
            server.stop(0);
        }
        IPLocationActivity offline = Robolectric.buildActivity(IPLocationActivity.class).setup().get();
        TextView info = offline.findViewById(R.id.location_info);
        idleUntil(() -> info.getText().toString().contains("No internet"));
        click(offline, R.id.button_back);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void aboutShowsVersionsAndOpensLinks() throws Exception {
        // launch sets MainActivity.configVersionText, which the about screen's config field must
        // match once the Config Version prefix is added.
        StartExample.launch();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        PackageInfo installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        // The build line is the installed versionName, then the word Build, then the versionCode
        // in parentheses.
        assertEquals(installed.versionName + " Build (" + installed.versionCode + ")", ((TextView) activity.findViewById(R.id.about_build)).getText().toString());
        assertEquals(MainActivity.configVersionText.getText().toString(),
                "Config Version: " + ((TextView) activity.findViewById(R.id.about_config)).getText());
        // The privacy item opens a VIEW intent with an http or https link, and the disclaimer item
        // opens a VIEW intent as well.
        click(activity, R.id.about_privacy);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getData().getScheme().startsWith("http"));
        click(activity, R.id.about_disclaim);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        click(activity, R.id.button_back);
        assertTrue(activity.isFinishing());
    }
}
