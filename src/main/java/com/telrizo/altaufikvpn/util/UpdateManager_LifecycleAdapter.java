/*
 * Dispatches an activity's lifecycle events to UpdateManager without reflection: ON_RESUME calls
 * onResume and ON_DESTROY calls onDestroy, each only when the optional logger approves. The ON_ANY
 * pass and every other event do nothing.
 */
package com.telrizo.altaufikvpn.util;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class UpdateManager_LifecycleAdapter implements GeneratedAdapter {
    public final UpdateManager owner;

    public UpdateManager_LifecycleAdapter(UpdateManager owner) {
        this.owner = owner;
    }

    @Override
    public final void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Neither handler is bound to every event, so the ON_ANY pass returns at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            // With no logger the call always goes through.
            if (!hasLogger || logger.approveCall("onResume", 1)) {
                owner.onResume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                owner.onDestroy();
            }
            return;
        }
    }
}
