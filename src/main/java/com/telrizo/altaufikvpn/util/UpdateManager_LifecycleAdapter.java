package com.telrizo.altaufikvpn.util;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;

import app.common.MultiCallback;

public class UpdateManager_LifecycleAdapter implements GeneratedAdapter {
    public final UpdateManager owner;

    public UpdateManager_LifecycleAdapter(UpdateManager owner) {
        this.owner = owner;
    }

    @Override
    public final void a(Lifecycle.Event event, boolean onAny, MultiCallback logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onResume")) {
                owner.onResume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestroy")) {
                owner.onDestroy();
            }
            return;
        }
    }
}
