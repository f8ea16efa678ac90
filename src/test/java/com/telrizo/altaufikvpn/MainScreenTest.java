/*
 * Robolectric tests that start MainActivity through StartExample.launch, then click its views and
 * dialogs and check the shared preferences, on-screen text and started intents. Helpers drain the
 * main looper after each click so posted work finishes, and they lay out dialog windows so
 * RecyclerView rows can be clicked. A polling helper waits, with a timeout, for work that lands
 * after a click returns. VPN states are injected with VPNLog.setState, and the UI shows them only
 * after an idle. InjectorService.running is static and shared by all tests, so tearDown resets it
 * after each one.
 */
package com.telrizo.altaufikvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import app.vpn.glue.ConfigUpdateCallback;
import com.telrizo.altaufikvpn.activities.AboutActivity;
import com.telrizo.altaufikvpn.activities.IPLocationActivity;
import com.telrizo.altaufikvpn.activities.LogsActivity;
import com.telrizo.altaufikvpn.activities.MainActivity;
import com.telrizo.altaufikvpn.activities.SettingsActivity;
import com.telrizo.altaufikvpn.activities.VIPLoginActivity;
import com.telrizo.altaufikvpn.core.InjectorService;
import com.technore.tunnel.logger.VPNLog;
import dialog.DialogView;
import ui.AlertDialogBuilder;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

/** The jobs of the main screen, started as the launcher starts it (StartExample.launch). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() {
        // Several tests set this static flag to true, and it outlives the test, so resetting it
        // here keeps a later test from starting with an injector it believes is running.
        InjectorService.running = false;
    }

    /**
     * Runs every task queued on the main looper, so click handlers and posted UI updates finish
     * before the test asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 seconds, and drains the main looper each
     * round so results posted from other threads can land.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked once more after the loop because the loop also stops on timeout, and only this
        // assert turns a timeout into a failure.
        assertTrue(done.getAsBoolean());
    }

    /** The step runs pm clear (stubs/bin/pm), which empties the app's data folder: preferences and system.db go. */
    private static void assertClears(Context context, Callable<?> step) throws Exception {
        // Precondition: the database file and at least one preferences file must exist before the
        // step, or an empty folder afterwards would prove nothing.
        File dataDir = context.getDataDir();
        assertTrue(new File(dataDir, "databases/system.db").exists() && new File(dataDir, "shared_prefs").list().length > 0);
        step.call();
        // The clear can finish after step returns, so this polls until the data folder has no
        // entries left at all.
        await(() -> dataDir.list().length == 0);
    }

    /**
     * Returns the view so a caller can click and keep using it in one expression.
     */
    private static View click(View view) {
        view.performClick();
        idle();
        return view;
    }

    /**
     * A dialog's decor view is measured here at exactly 480 px wide and at most 800 px tall, then
     * laid out at its measured height, so a RecyclerView inside gets bound view holders that
     * findViewHolderForAdapterPosition can return.
     */
    private static View content(Dialog dialog) {
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        return root;
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * if none exists; when several match, the earliest in child order wins.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A cancelled java.util.Timer takes no more tasks. */
    private static void assertCancelled(Timer timer) {
        // Timer.schedule throws IllegalStateException once the timer is cancelled, so the assert
        // fails if this empty task is accepted by a timer that is still live.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The picker holds three entries; tapping position 2 must store that index, its flag code and
     * its DropBear port, show the matching flag and close the dialog.
     */
    @Test
    public void serverPickerShowsAndSavesTheChoice() throws Exception {
        MainActivity activity = (MainActivity) StartExample.launch();
        click(activity.findViewById(R.id.server_selector));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = find(content(dialog), RecyclerView.class);
        assertEquals(3, list.getAdapter().getItemCount());
        click(list.findViewHolderForAdapterPosition(2).itemView);
        assertEquals(2, MainActivity.prefs.getInt("ServerPos", 0));
        assertEquals("my", MainActivity.prefs.getString("ServerFLAG", ""));
        assertEquals(R.drawable.flag_my, shadowOf(((ImageView) activity.findViewById(R.id.server_flag)).getDrawable()).getCreatedFromResId());
        assertEquals(MainActivity.prefs.getString("", "?"), text(activity, R.id.server_name));
        assertEquals("2222", MainActivity.prefs.getString("DropBear", ""));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tweakPickerFiltersAsTypedAndAppliesTheChoice() throws Exception {
        MainActivity activity = (MainActivity) StartExample.launch();
        click(activity.findViewById(R.id.tweak_selector));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = content(dialog);
        find(root, EditText.class).setText("ssl");
        // content is called again after typing so the RecyclerView lays out against the filtered
        // adapter before the rows are counted.
        RecyclerView list = find(content(dialog), RecyclerView.class);
        assertEquals(1, list.getAdapter().getItemCount());
        click(list.findViewHolderForAdapterPosition(0).itemView);
        // Only one tweak matches "ssl", and it sits at filtered position 0, yet TweakPos becomes
        // 3: the saved position is the index in the full list, not in the filtered one.
        assertEquals(3, MainActivity.prefs.getInt("TweakPos", 0));
        assertEquals("SSL Local", text(activity, R.id.tweak_name));
        assertTrue(MainActivity.prefs.getBoolean("isSSL", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void countryFilterKeepsSkipFirstDropsRepeatsAndResetsTheTweak() throws Exception {
        MainActivity activity = (MainActivity) StartExample.launch();
        // Seeds a nonzero tweak position so the reset to 0 after a country is chosen can be seen.
        MainActivity.prefs.edit().putInt("TweakPos", 2).commit();
        click(activity.findViewById(R.id.terms_option));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.spinner_country);
        assertEquals(3, spinner.getCount());
        // Position 0 is the skip entry and the countries follow it; three entries in all means a
        // country that repeats in the config is listed once.
        assertEquals("none (skip)", ((HashMap) spinner.getItemAtPosition(0)).get("FLAG"));
        assertEquals("Malaysia", ((HashMap) spinner.getItemAtPosition(2)).get("FLAG"));
        // Choosing Malaysia turns all_countries off, stores the name in lower case, narrows
        // tweakItems to two entries and resets the tweak to position 0, which shows Direct SSH.
        spinner.setSelection(2);
        click(dialog.findViewById(R.id.dialog_positive));
        assertFalse(MainActivity.prefs.getBoolean("all_countries", true));
        assertEquals("malaysia", MainActivity.prefs.getString("Country", ""));
        assertEquals(0, MainActivity.prefs.getInt("TweakPos", -1));
        assertEquals("Direct SSH", text(activity, R.id.tweak_name));
        assertEquals(2, MainActivity.tweakItems.size());
        assertEquals("SSL Local", MainActivity.tweakItems.get(1).optString("Name"));
        assertFalse(dialog.isShowing());

        // a config whose only country is the one the last open listed still lists it, and the saved
        // position 2, now past the end, opens on skip
        MainActivity.databaseHelper.saveConfig("{\"Tweaks\":[{\"Country\":\"Malaysia\"}]}");
        click(activity.findViewById(R.id.terms_option));
        Spinner again = ShadowDialog.getLatestDialog().findViewById(R.id.spinner_country);
        assertEquals(2, again.getCount());
        // The saved selection 2 is past the end of the two entries, so the spinner falls back to
        // position 0.
        assertEquals(0, again.getSelectedItemPosition());
    }

    @Test
    public void drawerOpensItsScreensLinksAndToggles() throws Exception {
        MainActivity activity = (MainActivity) StartExample.launch();
        // ids and screens are paired by index, so each drawer item must start the activity at the
        // same index; for example, guide_option starts VIPLoginActivity.
        int[] ids = {R.id.guide_option, R.id.update_option, R.id.join_option, R.id.faq_option, R.id.security_option};
        Class<?>[] screens = {VIPLoginActivity.class, SettingsActivity.class, LogsActivity.class, IPLocationActivity.class, AboutActivity.class};
        View nav = activity.findViewById(R.id.nav_view);
        for (int i = 0; i < ids.length; i++) {
            click(nav.findViewById(ids[i]));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Looked up through the activity's whole window rather than through nav, the same item
        // still starts SettingsActivity.
        click(activity.findViewById(R.id.update_option));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(nav.findViewById(R.id.support_option));
        assertEquals("mailto", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        click(nav.findViewById(R.id.mod_info_option));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        click(nav.findViewById(R.id.system_dns_option));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // The drawer slides open through drawing, so the decor view is drawn 20 times while the
        // looper is advanced 50 ms each time, about one second, before isDrawerOpen is checked.
        click(activity.findViewById(R.id.button_menu));
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.LEFT));

        // Drops the intents queued by the earlier clicks, so the next check sees only the request
        // made from the battery dialog.
        shadowOf(activity).clearNextStartedActivities();
        click(nav.findViewById(R.id.about_option));
        AlertDialog battery = (AlertDialog) ShadowDialog.getLatestDialog();
        click(battery.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button starts the battery-optimization request for a result, with a package
        // URI built from this app's package name.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", request.getAction());
        assertEquals("package:" + activity.getPackageName(), request.getDataString());

        click(nav.findViewById(R.id.options_option));
        // The no-connection toast arrives some time after the click, so the test polls for it
        // instead of asserting at once.
        await(() -> "Please Check Your Internet Connection !".equals(ShadowToast.getTextOfLatestToast()));

        // The same item toggles dark mode: the first click stores is_dark and sets night mode YES,
        // and the second switches back to NO.
        click(nav.findViewById(R.id.reset_config_option));
        assertTrue(MainActivity.prefs.getBoolean("is_dark", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        click(nav.findViewById(R.id.reset_config_option));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void restoreAsksFirstAndExitClosesTheApp() throws Exception {
        MainActivity activity = (MainActivity) StartExample.launch();
        View nav = activity.findViewById(R.id.nav_view);
        // This item opens a confirm dialog that names the app; cancel must only dismiss it, and
        // the data is cleared only in the second round, through the positive button.
        click(nav.findViewById(R.id.psiphon_option));
        Dialog restore = ShadowDialog.getLatestDialog();
        String message = ((TextView) restore.findViewById(R.id.dialog_message)).getText().toString();
        assertTrue(message.contains(activity.getString(R.string.app_name)));
        click(restore.findViewById(R.id.dialog_cancel));
        assertFalse(restore.isShowing());
        click(nav.findViewById(R.id.psiphon_option));
        assertClears(activity, () -> click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive)));
        // This item opens the Exit App dialog, and its positive button finishes the activity.
        click(nav.findViewById(R.id.tor_option));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Exit App", ((TextView) exit.findViewById(R.id.dialog_title)).getText().toString());
        click(exit.findViewById(R.id.dialog_positive));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stateChangesShowOnTheMainScreen() throws Exception {
        MainActivity activity = (MainActivity) StartExample.launch();
        ImageView button = activity.findViewById(R.id.menu_button);
        // Each setState is followed by an idle because the title, colors and enabled states change
        // only once the main looper runs.
        VPNLog.setState(R.string.state_connecting);
        idle();
        assertEquals(activity.getString(R.string.state_connecting), text(activity, R.id.title_text));
        assertFalse(activity.findViewById(R.id.server_selector).isEnabled());

        VPNLog.setState(R.string.state_connected);
        idle();
        assertEquals("VPN Connected", text(activity, R.id.title_text));
        assertEquals(activity.getColor(R.color.fb_color), activity.rippleBackground.rippleColor);
        assertEquals(activity.getDrawable(R.drawable.connect_btn).getConstantState(), button.getDrawable().getConstantState());
        assertFalse(activity.findViewById(R.id.tweak_selector).isEnabled());

        // a reconnect delivers connected again: the usage timer is replaced, not doubled
        Timer usage = (Timer) activity.snifferCheck.timer;
        // Reconnecting and then connecting again must cancel the timer made at the first connect;
        // assertCancelled shows the old Timer rejects new tasks.
        VPNLog.setState(R.string.state_reconnecting);
        VPNLog.setState(R.string.state_connected);
        idle();
        assertCancelled(usage);

        // Disconnecting turns the ripple red, swaps the button drawable and enables both pickers
        // again.
        VPNLog.setState(R.string.state_disconnected);
        idle();
        assertEquals("VPN Disconnected", text(activity, R.id.title_text));
        assertEquals(activity.getColor(R.color.fb_color_red), activity.rippleBackground.rippleColor);
        assertEquals(activity.getDrawable(R.drawable.disconnect_btn).getConstantState(), button.getDrawable().getConstantState());
        assertTrue(activity.findViewById(R.id.tweak_selector).isEnabled());
        assertTrue(activity.findViewById(R.id.server_selector).isEnabled());
    }

    @Test
    public void countersFollowTheTrafficEverySecondWhileRunning() throws Exception {
        MainActivity activity = (MainActivity) StartExample.launch();
        // Sets the static running flag before connecting; tearDown clears it afterwards.
        InjectorService.running = true;
        VPNLog.setState(R.string.state_connected);
        idle();
        // leaving the screen stops its counter timer, coming back starts a new one
        Timer counters = activity.trafficTimer;
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        assertCancelled(counters);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // ShadowTrafficStats takes int values, hence the casts. With 2048 more sent bytes and 100
        // more received, the screen must show 2.00 KB and 100 B, so 2048 is shown in 1024-byte
        // units with two decimals and 100 stays as plain bytes.
        ShadowTrafficStats.setTotalTxBytes((int) TrafficStats.getTotalTxBytes() + 2048);
        ShadowTrafficStats.setTotalRxBytes((int) TrafficStats.getTotalRxBytes() + 100);
        await(() -> text(activity, R.id.status_text).equals("2.00 KB") && text(activity, R.id.detail_text).equals("100 B"));
        VPNLog.setState(R.string.state_disconnected);
        idle();
    }

    @Test
    public void snifferCheckStopsTheVpnOnlyWhenAListedAppIsInstalled() throws Exception {
        MainActivity activity = (MainActivity) StartExample.launch();
        InjectorService.running = true;
        VPNLog.setState(R.string.state_connected);
        // Waits 300 ms so the check has time to run while no listed package is installed; no
        // DialogView must appear and running must stay true.
        Thread.sleep(300);
        idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogView);
        assertTrue(InjectorService.running);

        PackageInfo sniffer = new PackageInfo();
        sniffer.packageName = "com.guoshi.httpcanary";
        // Installs a package the check lists. The check must then set running to false and show a
        // DialogView that cannot be cancelled, with the package name as its message.
        shadowOf(activity.getPackageManager()).installPackage(sniffer);
        // The check runs off the click path, so the dialog is polled for.
        await(() -> ShadowDialog.getLatestDialog() instanceof DialogView);
        DialogView dialog = (DialogView) ShadowDialog.getLatestDialog();
        assertFalse(InjectorService.running);
        assertFalse(dialog.config.cancelable);
        assertEquals("com.guoshi.httpcanary", dialog.config.message);
        // The positive button finishes the activity, so there is no way back into the VPN with the
        // package present.
        click(dialog.positiveButton);
        assertTrue(activity.isFinishing());
        VPNLog.setState(R.string.state_disconnected);
        idle();
    }

    @Test
    public void configUpdateSavesANewerConfigInItsSlotResetsThePicksAndTreatsAnEqualOneAsCurrent() throws Exception {
        MainActivity activity = (MainActivity) StartExample.launch();
        // Seeds nonzero picks so that their reset to 0 by the update can be seen.
        MainActivity.prefs.edit().putInt("ServerPos", 2).putInt("TweakPos", 3).commit();
        String remote = "{\"Version\":\"1.5\",\"Message\":\"New servers\",\"WSDomain\":\"ws.local\",\"Servers\":[{\"Name\":\"New One\",\"\":\"127.0.0.1\","
                + "\"DropBear\":\"2222\",\"ProxyPort\":\"8080\",\"PublicKey\":\"\",\"NameServer\":\"\"}],\"Tweaks\":[]}";
        // The callback is set up through its fields: activity, silent and useVip must be set
        // before onResult, which takes the fetched JSON text.
        ConfigUpdateCallback callback = new ConfigUpdateCallback();
        callback.activity = activity;
        callback.silent = true;
        callback.onResult(remote);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Version 1.5 is newer than the stored config, so a FREE update dialog shows the config's
        // Message; the saves checked below follow the positive click.
        assertEquals("REMOTE UPDATE - FREE", ((TextView) dialog.findViewById(R.id.dialog_header)).getText().toString());
        assertEquals("New servers", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        click(dialog.findViewById(R.id.dialog_positive));
        assertEquals("1.5", MainActivity.configStore.prefs.getString("CurrentConfigVersion", ""));
        assertEquals("Config Version: 1.5", text(activity, R.id.config_version_text));
        assertEquals("New One", MainActivity.serverItems.get(1).optString("Name"));
        assertEquals(0, MainActivity.prefs.getInt("ServerPos", -1));
        assertEquals(0, MainActivity.prefs.getInt("TweakPos", -1));
        assertEquals("Direct SSH", text(activity, R.id.tweak_name));
        // Both pickers must still open after the update reloads their lists; only the latest
        // dialog, the tweak picker, is checked, then dismissed.
        click(activity.findViewById(R.id.server_selector));
        click(activity.findViewById(R.id.tweak_selector));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ConfigUpdateCallback vip = new ConfigUpdateCallback();
        vip.activity = activity;
        vip.silent = true;
        // useVip sends the update to the VIP slot: version 2.0 goes to getVipConfig, while
        // getConfig keeps 1.5.
        vip.useVip = true;
        vip.onResult(remote.replace("1.5", "2.0"));
        idle();
        Dialog vipDialog = ShadowDialog.getLatestDialog();
        assertEquals("REMOTE UPDATE - VIP", ((TextView) vipDialog.findViewById(R.id.dialog_header)).getText().toString());
        click(vipDialog.findViewById(R.id.dialog_positive));
        assertEquals("2.0", new JSONObject(MainActivity.databaseHelper.getVipConfig()).getString("Version"));
        assertEquals("1.5", new JSONObject(MainActivity.databaseHelper.getConfig()).getString("Version"));

        ConfigUpdateCallback again = new ConfigUpdateCallback();
        again.activity = activity;
        again.dialog = new AlertDialogBuilder(activity);
        // Version 1.5 equals the current version, so this callback, which is not silent and has
        // its own AlertDialogBuilder, only toasts; the latest dialog is still the VIP one, which
        // proves no new dialog appeared.
        again.onResult(remote);
        idle();
        assertEquals("You Are Using The Latest Config Update!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == vipDialog);
    }

    @Test
    public void aChangedInstalledVersionClearsTheData() throws Exception {
        MainActivity activity = (MainActivity) StartExample.launch();
        // A stored last_version of 0 differs from the installed version, so the next launch clears
        // the app data and shows a ProgressDialog.
        MainActivity.prefs.edit().putInt("last_version", 0).commit();
        assertClears(activity, StartExample::launch);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
    }

    @Test
    public void backKeepsTheVpnInTheBackground() throws Exception {
        MainActivity activity = (MainActivity) StartExample.launch();
        // Back must not finish the activity; it toasts instead that the VPN keeps running in the
        // background.
        activity.onBackPressed();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("background"));
        assertFalse(activity.isFinishing());
    }
}
