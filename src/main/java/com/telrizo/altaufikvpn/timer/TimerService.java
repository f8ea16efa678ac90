/*
 * Keeps a countdown in TimerSingleton.remainingMillis visible in a foreground notification.
 * onStartCommand registers three broadcast receivers for the notification's Pause, Reset and Exit
 * buttons. It also restarts a Timer that runs a task every second and sets the shared running flag
 * that ServiceActivity reads. onDestroy cancels the timer, unregisters the receivers and clears
 * that flag. updateNotification decrements the countdown, formats and stores it, and posts the
 * notification, promoting the service to the foreground the first time after each start command.
 */
package com.telrizo.altaufikvpn.timer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.telrizo.altaufikvpn.R;
import com.telrizo.altaufikvpn.activities.MainActivity;

import app.dispatch.TaskRunner;

import app.vpn.glue.MultiTimerTask;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Timer;

import app.timer.NotificationHelper;
import app.timer.TimerActionReceiver;
import app.timer.TimerSingleton;

public class TimerService extends Service implements PropertyChangeListener {

	public Context baseContext;
	public SharedPreferences preferences;
	public NotificationManager notificationManager;
	public Notification.Builder notificationBuilder;
	public TimerActionReceiver changeStateReceiver, resetReceiver, exitReceiver;
	public Timer timer;
	/**
	 * isForeground is reset by each start command, so the next update calls startForeground again.
	 * isChannelCreated limits channel creation to one successful attempt per service instance.
	 */
	public boolean isForeground, isChannelCreated;

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final void onCreate() {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The builder is made once per instance and reused by every update, so the actions added
		// below stay on each posted notification.
		notificationBuilder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_icon)
				.setContentTitle(getString(R.string.title_section1))
				.setVisibility(Notification.VISIBILITY_PUBLIC)
				.setOnlyAlertOnce(true);
		// One action per receiver that onStartCommand registers, sent to this package only.
		String[][] actions = {{"Pause", "changestate"}, {"Reset", "reset"}, {"Exit", "exit"}};
		for (String[] action : actions) {
			// These action strings must match the IntentFilters registered in onStartCommand, or
			// the button reaches no receiver.
			Intent intent = new Intent("com.example.sampleapp.action_" + action[1]).setPackage(getPackageName());
			// All three share request code 0 but differ in action, so the system keeps them as
			// distinct PendingIntents.
			notificationBuilder.addAction(0, action[0], PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		}
		super.onCreate();
	}

	@Override
	public final void onDestroy() {
		// The timer is null when no start command ran or when it was already cleared.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		unregisterReceiver(exitReceiver);
		unregisterReceiver(resetReceiver);
		unregisterReceiver(changeStateReceiver);

		// Clearing the flag makes ServiceActivity start the service again on its next tap.
		TimerSingleton.getInstance().running.set(false);

		super.onDestroy();
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		baseContext = getBaseContext();
		isForeground = false;
		notificationManager = (NotificationManager)getSystemService(
				Context.NOTIFICATION_SERVICE
		);

		// Each receiver gets its own int together with its own action filter; a later start command
		// keeps the ones the first registered.
		if (changeStateReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.example.sampleapp.action_changestate");
			changeStateReceiver = new TimerActionReceiver(this, 0);
			registerReceiver(changeStateReceiver, intentFilter);
			resetReceiver = new TimerActionReceiver(this, 1);
			registerReceiver(resetReceiver, new IntentFilter("com.example.sampleapp.action_reset"));
			exitReceiver = new TimerActionReceiver(this, 2);
			registerReceiver(exitReceiver, new IntentFilter("com.example.sampleapp.action_exit"));
		}

		// Each start command replaces any running timer, so repeated starts never leave two
		// schedules ticking.
		restartTimer();

		TimerSingleton.getInstance().running.set(true);

		// Sticky: the system may recreate the service after killing it, and then calls this method
		// with a null intent.
		return START_STICKY;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		// Only the "state_changed" property reschedules the ticks; other properties are ignored.
		if(e.getPropertyName() == "state_changed") {
			restartTimer();
		}
	}

	/**
	 * Static and locked on the service, so two concurrent calls cannot both decrement between
	 * reads. Example: 5000 ms remaining becomes 4000 ms, shown as "00:00:04".
	 */
	public static void updateNotification(TimerService self) {
		synchronized (self) {
			// The decrement runs only while the value is positive, so 0 stays 0 on later calls.
			if (TimerSingleton.remainingMillis > 0L) {
				TimerSingleton.remainingMillis -= 1000L;
			}
			self.notificationBuilder.setContentText(
					"Remaining : " + self.formatRemaining(TimerSingleton.remainingMillis)
			);

			Intent intent = new Intent(self, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			int pendingIntentFlags = 0;
			// From Android 12 (S) a PendingIntent must state its mutability, so FLAG_MUTABLE is
			// added only there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				pendingIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
			} else {
				pendingIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT;
			}
			PendingIntent contentIntent = PendingIntent.getActivity(
					self, PendingIntent.FLAG_UPDATE_CURRENT, intent, pendingIntentFlags
			);
			self.notificationBuilder.setContentIntent(contentIntent);

			Notification.Builder builder = self.notificationBuilder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// create the notification channel once
				if (!self.isChannelCreated) {
					NotificationChannel channel = NotificationHelper.createChannel();
					Context application = self.getApplication();
					if (application != null) {
						NotificationManager nm = (NotificationManager)application.getSystemService(
								Context.NOTIFICATION_SERVICE
						);
						if (nm != null) {
							nm.createNotificationChannel(channel);
							self.isChannelCreated = true;
						}
					}
				}
				// apply the channel to the builder
				NotificationHelper.applyChannel(builder);
			}

			// update or start the foreground service if needed
			if (self.isForeground) {
				// Both branches use the same notification id, so notify replaces the notification
				// that startForeground posted.
				self.notificationManager.notify(
						1283,
						self.notificationBuilder.getNotification()
				);
			} else {
				// The flag is set first so every later update in this run goes through notify.
				self.isForeground = true;
				self.startForeground(
						1283,
						self.notificationBuilder.getNotification()
				);
			}
		}
	}

	/**
	 * Every call also commits the value under "remtime" synchronously. A value of zero or less
	 * posts a TaskRunner to the main thread and returns "00:00:00". Example: 3723000 ms is 3723 s,
	 * which splits into 1 h, then 123 s into 2 min, leaving 3 s, giving "01:02:03".
	 */
	public final String formatRemaining(long remainingMillis) {
		preferences.edit().putLong("remtime", remainingMillis).commit();
		if (remainingMillis <= 0) {
			new Handler(Looper.getMainLooper()).post(new TaskRunner(this, 21));
			return "00:00:00";
		}
		// The int cast holds spans up to about 24,855 days.
		int seconds = (int)(remainingMillis / 1000L);
		int hours = seconds / 3600;
		seconds -= hours * 3600;
		int minutes = seconds / 60;
		seconds -= minutes * 60;
		return (
			String.format("%02d", hours)
				+ ":" + String.format("%02d", minutes)
				+ ":" + String.format("%02d", seconds)
		);
	}

	public final void restartTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// Zero delay runs the first tick at once; Timer.schedule is fixed-delay, so a slow tick
		// pushes later ones back rather than bunching them.
		timer.schedule(new MultiTimerTask(this, 2), 0L, 1000L);
	}

}
