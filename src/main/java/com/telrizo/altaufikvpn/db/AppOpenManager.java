/*
 * Keeps at most one loaded app open ad and shows it when the whole process comes to the
 * foreground. The constructor registers this object for per-activity callbacks, which track the
 * activity to show over. It also registers it with the process lifecycle, whose start event runs
 * onStart. onStart either shows the held ad over that activity with a FullScreenCallback attached,
 * or calls loadAd, which hands the request result to an AppOpenLoadCallback built around this
 * manager.
 */
package com.telrizo.altaufikvpn.db;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.ads.AppOpenLoadCallback;
import app.ads.FullScreenCallback;

import app.settings.AdConfig;

/** Loads and shows app open ads. */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Set on every activity start or resume and cleared when any activity is destroyed, so it
     * names the most recently started or resumed activity.
     */
    public Activity currentActivity;
    public final Application application;
    public AppOpenAd appOpenAd = null;
    public AppOpenLoadCallback loadCallback;
    /**
     * Static, so every manager instance shares it; while it is true, onStart loads instead of
     * showing.
     */
    public static boolean isShowingAd = false;

    @SuppressWarnings("deprecation")
    public AppOpenManager(Application app){
        this.application = app;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public final void loadAd() {
        // An ad already held turns the call into a no-op, so repeated foreground starts do not
        // replace it.
        if (appOpenAd != null) {
            return;
        }
        // A new callback for each request, with this manager as its target.
        loadCallback = new AppOpenLoadCallback(this);
        AdRequest req = new AdRequest.Builder().build();
        AppOpenAd.load(
                application, AdConfig.appOpenUnitId, req,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Showing happens only when no ad is on screen and one is held; every other start just
        // requests an ad.
        if (isShowingAd || appOpenAd == null) {
            loadAd();
        }
        else {
            FullScreenCallback cb = new FullScreenCallback(this);
            // The callback is attached before show so it is in place for the events the show
            // produces.
            appOpenAd.setFullScreenContentCallback(cb);
            appOpenAd.show(currentActivity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {}
    @Override
    public void onActivityPaused(Activity activity) {}
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }
}
