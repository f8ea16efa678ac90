/*
 * Runs once when the process starts. It initialises ads, the app-open manager and MMKV, then
 * creates the private SharedPreferences store that every activity reads through the static prefs
 * field. It then applies the stored dark mode choice before any activity is created.
 */
package com.telrizo.altaufikvpn;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.telrizo.altaufikvpn.db.AppOpenManager;
import com.tencent.mmkv.MMKV;

import androidx.appcompat.app.AppCompatDelegate;

import app.settings.AppPreferences;

public class telrizoApplication extends Application {
    public static AppPreferences prefs;
    public static telrizoApplication instance;
    @Override
    public final void onCreate() {
        super.onCreate();
        MobileAds.initialize(this);
        new AppOpenManager(this);
        MMKV.initialize(this);
        // Set before prefs, so code that reads instance during the rest of this method sees it.
        instance = this;
        String k = new String(new byte[]{100, 101, 102});
        Context context = getApplicationContext();
        // This local shadows the static field of the same name, which is why the assignment below
        // names the class.
        AppPreferences prefs = new AppPreferences();
        // The store is attached directly to the field, so prefs only works once this line has run.
        prefs.sharedPreferences = context.getSharedPreferences(k, android.content.Context.MODE_PRIVATE);
        telrizoApplication.prefs = prefs;
        // A missing is_dark key gives light mode.
        int mode = prefs.getBoolean("is_dark", false) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
