/*
 * Checks what happens as the process starts. Preferences are encrypted at rest but read back in
 * plain, and the config database keeps free and VIP configs in separate slots. A first launch
 * imports the bundled configs and ends on the main screen. The crash handler opens
 * ExceptionActivity with the report, and a downloaded update brings up a restart bar. Tests that
 * launch go through StartExample.launch, and findText searches a view tree for an exact text.
 */
package com.telrizo.altaufikvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrizo.altaufikvpn.activities.ExceptionActivity;
import com.telrizo.altaufikvpn.activities.MainActivity;
import com.telrizo.altaufikvpn.db.AppOpenManager;
import com.telrizo.altaufikvpn.util.UpdateManager;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.settings.AppPreferences;
import app.settings.CrashReporter;
import app.settings.ServerPrefs;
import app.update.UpdateInfo;
import listeners.ConsentErrorListener;
import storage.DatabaseHelper;

/** Process start: encrypted settings, config storage, the crash screen and the update bar. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void settingsReadBackDecryptedAndAreStoredEncrypted() {
        AppPreferences prefs = telrizoApplication.prefs;
        // The value is read back through the getter and through ServerPrefs, so both paths must
        // return the plain value.
        prefs.edit().putString("SSH_HOST", "host.example").putInt("TunMode", 3).putBoolean("custom_server", true).commit();

        assertEquals("host.example", prefs.getString("SSH_HOST", ""));
        assertEquals(3, new ServerPrefs().getTunMode());
        assertTrue(prefs.getBoolean("custom_server", false));
        assertEquals("fallback", prefs.getString("missing", "fallback"));
        // The raw "def" file must hold something under the same key, and it must differ from the
        // value written.
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("def", Context.MODE_PRIVATE).getString("SSH_HOST", "");
        assertFalse(stored.isEmpty() || stored.contains("host.example"));
    }

    @Test
    public void firstStartImportsTheDefaultConfigsAndGetsPastConsentReviewAndUpdate() throws Exception {
        // The AppOpenManager is found by reflection among the application's registered lifecycle
        // callbacks; if several match, the last is kept.
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        AppOpenManager appOpen = null;
        for (Object callback : (List<?>) callbacks.get(RuntimeEnvironment.getApplication())) {
            appOpen = callback instanceof AppOpenManager ? (AppOpenManager) callback : appOpen;
        }
        // Cleared so that the later non-null check proves the launch itself asked for an ad.
        appOpen.loadCallback = null;
        MainActivity activity = (MainActivity) StartExample.launch();

        String free = MainActivity.databaseHelper.getConfig();
        String vip = MainActivity.databaseHelper.getVipConfig();
        // Both configs must have been imported, and they must differ.
        assertFalse(free.isEmpty() || vip.isEmpty() || free.equals(vip));
        // The free config's version is shown on screen, while the VIP version is stored under
        // CurrentVIPConfigVersion.
        assertEquals("Config Version: " + new JSONObject(free).getString("Version"), MainActivity.configVersionText.getText().toString());
        assertEquals(new JSONObject(vip).getString("Version"), MainActivity.configStore.prefs.getString("CurrentVIPConfigVersion", ""));
        // a bundled tweak's proxy is its own ProxyHost on this machine, never the code's fixed fallback
        JSONArray tweaks = new JSONObject(free).getJSONArray("Tweaks");
        for (int i = 0; i < tweaks.length(); i++) {
            assertTrue(tweaks.getJSONObject(i).getBoolean("CustomProxy"));
            assertEquals("127.0.0.1", tweaks.getJSONObject(i).getString("ProxyHost"));
        }
        // the process came to the front, so the app-open ad was asked for
        assertNotNull(appOpen.loadCallback);
        // consent not required, no Play Store for the review, no update: the start ends on the main screen
        assertFalse(activity.isFinishing());
        // Drains every activity the launch started; only permission requests may appear.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        }
    }

    @Test
    public void freeAndVipConfigsAreKeptApart() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "system.db", null, 1);
        // A fresh database with nothing saved yields an empty string.
        assertEquals("", db.getConfig());
        // Saves are routed by the VIP flag. The later plain save replaces 1.0 with 2.0, and the
        // VIP config stays in its own slot.
        db.saveConfig("{\"Version\":\"1.0\"}");
        db.saveConfig("{\"VIP\":true,\"Version\":\"5.0\"}");
        db.saveConfig("{\"Version\":\"2.0\"}");

        assertEquals("{\"Version\":\"2.0\"}", db.getConfig());
        assertEquals("{\"VIP\":true,\"Version\":\"5.0\"}", db.getVipConfig());
    }

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionOpensTheCrashScreenWithTheReport() {
        ExceptionActivity activity = Robolectric.buildActivity(ExceptionActivity.class).setup().get();
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, so installing the manager changes nothing else.
        // checkExit throws, so the reporter's exit call cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // fail runs only if uncaughtException returns normally. The test expects a
            // NoClassDefFoundError carrying checkExit's message, which shows that exit was
            // requested with status 10.
            new CrashReporter(activity).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail();
        } catch (NoClassDefFoundError e) {
            assertEquals("exit 10", e.getMessage());
        } finally {
            // Restored even when an assertion fails, so later tests run without the throwing
            // manager.
            System.setSecurityManager(previous);
        }

        // The reporter must have started ExceptionActivity with the stack trace in the "error"
        // extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExceptionActivity.class.getName(), started.getComponent().getClassName());
        String report = started.getStringExtra("error");
        assertTrue(report.contains("java.lang.IllegalStateException: boom"));

        // Opening that intent must show the whole report as the exact text of one text view.
        ExceptionActivity crashScreen = Robolectric.buildActivity(ExceptionActivity.class, started).setup().get();
        assertNotNull(findText(crashScreen.getWindow().getDecorView(), report));
    }

    @Test
    public void downloadedUpdateOffersRestart() {
        // Only created here, so that UpdateManager.instance is set before start and resume run.
        ActivityController<ExceptionActivity> controller = Robolectric.buildActivity(ExceptionActivity.class).create();
        ExceptionActivity activity = controller.get();
        UpdateManager.instance = new UpdateManager(activity);
        View root = activity.getWindow().getDecorView();

        // the stand-in reports nothing to install, so resuming shows nothing
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(findText(root, "An update has just been downloaded."));

        // A success callback with this update info must bring up the bar once the main looper
        // idles.
        new ConsentErrorListener(15).onSuccess(new UpdateInfo(1, 11));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(root, "An update has just been downloaded."));
        assertNotNull(findText(root, "RESTART"));
        // The field is static, so it is cleared to keep later tests from seeing this activity's
        // manager.
        UpdateManager.instance = null;
    }

    /**
     * Breadth first from view. Returns the first TextView whose text equals text exactly,
     * comparing as a CharSequence so styled text matches too, or null when none does.
     */
    static View findText(View view, String text) {
        List<View> views = new ArrayList<>();
        views.add(view);
        while (!views.isEmpty()) {
            View v = views.remove(0);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    views.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }
}
