package com.telrizo.altaufikvpn.db;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;

import app.common.MultiCallback;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    public final AppOpenManager owner;

    public AppOpenManager_LifecycleAdapter(AppOpenManager owner) {
        this.owner = owner;
    }

    @Override
    public final void a(Lifecycle.Event event, boolean onAny, MultiCallback logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart")) {
                owner.onStart();
            }
            return;
        }
    }
}
