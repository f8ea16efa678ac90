/*
 * Ties an in-app update client to one activity's lifecycle. The constructor creates the
 * process-wide UpdateComponent on first use, takes an UpdateClient from it, starts an update-info
 * request and observes the activity's lifecycle. On resume it requests update info again with a
 * success listener chosen by updateType; on destroy it unregisters updateCallback from the
 * client's listeners. showUpdateSnackbar offers a RESTART action on the activity's content view.
 */
package com.telrizo.altaufikvpn.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import app.ui.EndIconClickListener;

import listeners.ConsentErrorListener;

import java.lang.ref.WeakReference;

import app.settings.UpdateHolder;

import app.update.UpdateClient;
import app.update.UpdateComponent;
import app.update.UpdateComponentFactory;

import app.common.MultiCallback;

public class UpdateManager implements LifecycleObserver {

    /**
     * onResume reads this static rather than the receiving object, so it must be set before the
     * activity's first resume.
     */
    public static UpdateManager instance;

    public final UpdateClient appUpdateManager;
    public final Task appUpdateInfoTask;
    /**
     * Weak, so the manager does not keep a destroyed activity in memory.
     */
    public final WeakReference<Activity> activityRef;
    /**
     * 0 selects the ConsentErrorListener path on resume; any other value uses a MultiCallback
     * around this manager.
     */
    public int updateType = 0;

    public final UpdateHolder updateCallback = new UpdateHolder(this);
    public UpdateManager(AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
        Activity currentActivity = activityRef.get();
        UpdateComponent component;
        // Locking on the factory class lets only the first of several concurrently built managers
        // create the shared component.
        synchronized (UpdateComponentFactory.class) {
            if (UpdateComponentFactory.component == null) {
                Context applicationContext = currentActivity.getApplicationContext();
                // The application context is preferred so the shared component does not hold this
                // activity; the activity is the fallback only when that context is null.
                UpdateComponentFactory.component = new UpdateComponent(new MultiCallback(
                        applicationContext != null ? applicationContext : currentActivity));
            }
            component = UpdateComponentFactory.component;
        }
        appUpdateManager = (UpdateClient) component.provider.zza();
        appUpdateInfoTask = appUpdateManager.getUpdateInfo();
        activity.getLifecycle().addObserver(this);
    }

    public static void showUpdateSnackbar(UpdateManager self) {
        Activity currentActivity = self.activityRef.get();

        // Requires the activity to still be reachable; the weak reference returns null once it has
        // been collected.
        View v = currentActivity.getWindow().getDecorView();
        final EndIconClickListener listener = new EndIconClickListener(self, 10);
        // shown until dismissed
        Snackbar.make(v.findViewById(android.R.id.content), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE)
                .setAction("RESTART", listener).show();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (appUpdateManager != null && updateCallback != null) {
            // The client is locked so unregistering does not overlap other work on its listener
            // list done under the same lock.
            synchronized (appUpdateManager) {
                appUpdateManager.listeners.unregister(updateCallback);
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (instance.updateType == 0) {
            instance.appUpdateManager.getUpdateInfo().addOnSuccessListener(
                    new ConsentErrorListener(15)
            );
        }
        else {
            instance.appUpdateManager.getUpdateInfo().addOnSuccessListener(new MultiCallback(this));
        }
    }
}
