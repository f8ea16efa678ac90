/*
 * Tests the countdown timer feature: the shortcut that leads to the toggle activity, and the start
 * and stop of TimerService. They also cover hand-run ticks that lower the shared
 * TimerSingleton.remainingMillis and update the foreground notification, and expiry. Each test
 * starts the service through start(), which cancels the service's own timer, so only ticks run by
 * hand through MultiTimerTask change the remaining time. The notification's actions are checked by
 * sending their PendingIntents and idling the main looper. tearDown destroys the service and
 * resets the singleton, so no count leaks into the next test.
 */
package com.telrizo.altaufikvpn.timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import app.timer.TimerSingleton;
import app.vpn.glue.BaseVpnActivity;
import app.vpn.glue.MultiTimerTask;

import com.telrizo.altaufikvpn.R;
import com.technore.tunnel.udp.UDPService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    /**
     * Robolectric's application, used to read launched and stopped services, preferences and
     * strings.
     */
    Application app = RuntimeEnvironment.getApplication();
    ServiceController<TimerService> controller;

    // Starts the service with nothing left, so its own timer thread ticks idle; the tests tick by hand.
    TimerService start(long remaining) {
        // remainingMillis is set only after the service's timer is cancelled, so no scheduled tick
        // can lower it before the test ticks by hand.
        TimerSingleton.remainingMillis = 0;
        controller = Robolectric.buildService(TimerService.class).create().startCommand(0, 1);
        TimerService service = controller.get();
        service.timer.cancel();
        TimerSingleton.remainingMillis = remaining;
        return service;
    }

    String text(Notification n) {
        // The notification's body text, the line that shows the remaining time.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
        // TimerSingleton is static shared state. Resetting it stops remaining time and the running
        // flag from carrying into the next test.
        TimerSingleton.getInstance().reset();
    }

    @Test
    public void shortcutIntentOpensServiceActivity() {
        // Restricting the intent to this package makes the manifest's ShortcutActivity the one
        // match for ACTION_CREATE_SHORTCUT.
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT).setPackage(app.getPackageName());
        assertEquals(ShortcutActivity.class.getName(),
                app.getPackageManager().resolveActivity(create, 0).activityInfo.name);
        Activity a = Robolectric.buildActivity(ShortcutActivity.class, create).setup().get();
        // Shortcut creation answers RESULT_OK with EXTRA_SHORTCUT_INTENT aiming at
        // ServiceActivity, and the activity finishes itself.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent target = shadowOf(a).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ServiceActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void toggleStartsThenStopsService() {
        // With the timer not running, launching ServiceActivity starts TimerService.
        Robolectric.buildActivity(ServiceActivity.class).setup();
        assertEquals(TimerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        start(5000);
        assertTrue(TimerSingleton.getInstance().running.get());
        // A second launch while running is true stops the service instead, so the activity toggles
        // on that flag.
        Robolectric.buildActivity(ServiceActivity.class).setup();
        assertEquals(TimerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service clears the running flag. controller is nulled so that tearDown
        // does not destroy it twice.
        controller.destroy();
        controller = null;
        assertFalse(TimerSingleton.getInstance().running.get());
    }

    @Test
    public void tickLowersRemainingAndShowsIt() {
        TimerService service = start(5000);
        // One tick takes 1000 ms off: 5000 becomes 4000, shown as 00:00:04.
        new MultiTimerTask(service, 2).run();
        assertEquals(4000, TimerSingleton.remainingMillis);
        assertEquals("Remaining : 00:00:04", text(shadowOf(service).getLastForegroundNotification()));
        new MultiTimerTask(service, 2).run();
        // The second tick's notification, 3000 ms left, is read back from the notification manager
        // under id 1283. The same value is saved as "remtime" in the default preferences.
        assertEquals("Remaining : 00:00:03", text(shadowOf(service.notificationManager).getNotification(1283)));
        assertEquals(3000, PreferenceManager.getDefaultSharedPreferences(app).getLong("remtime", 0));
        // 3725 s shows as hours, minutes and seconds
        assertEquals("01:02:05", service.formatRemaining(3725000));
    }

    @Test
    public void expiryShowsToastResetsAndStopsVpn() {
        TimerService service = start(1000);
        // An engine instance is registered on BaseVpnActivity and marked running, so expiry has a
        // tunnel to stop.
        BaseVpnActivity.udpService = Robolectric.buildService(UDPService.class).create().get();
        UDPService.isRunning = true;
        // With 1000 ms left, this single tick reaches zero.
        new MultiTimerTask(service, 2).run();
        assertEquals("Remaining : 00:00:00", text(shadowOf(service).getLastForegroundNotification()));
        // The expiry toast is posted to the main looper and shows only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.timer_expired), ShadowToast.getTextOfLatestToast());
        // After expiry the count resets to 3600000 ms, one hour, and the UDP engine reports it is
        // no longer running.
        assertEquals(3600000, TimerSingleton.remainingMillis);
        assertFalse(UDPService.isRunning);
    }

    @Test
    public void notificationActionsPauseResumeResetAndExit() throws Exception {
        TimerService service = start(5000);
        // a second start command leaves one receiver per action, so Pause acts once
        controller.startCommand(0, 2);
        // The second start command leaves a live timer in service.timer, so it is cancelled again;
        // only hand ticks then change the count.
        service.timer.cancel();
        new MultiTimerTask(service, 2).run();
        Notification.Action[] actions = shadowOf(service).getLastForegroundNotification().actions;
        // Sending a PendingIntent broadcasts it, and idling delivers it to the service's
        // receivers. Action 0 pauses, which drops the timer to null.
        actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.timer);
        // reset while paused, so no tick of the service's own timer runs meanwhile
        actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3600000, TimerSingleton.remainingMillis);
        // Action 0 again resumes with a new timer. It is cancelled at once so that it cannot tick
        // during the rest of the test.
        actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(service.timer);
        service.timer.cancel();
        actions[2].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
