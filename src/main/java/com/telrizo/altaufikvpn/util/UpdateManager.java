package com.telrizo.altaufikvpn.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.telrizo.altaufikvpn.R;

import app.ui.EndIconClickListener;
import app.ui.ThemedActivity;

import app.vpn.glue.VipLoginClickListener;

import app.consent.ConsentErrorListener;

import java.lang.ref.WeakReference;

import app.bar.BarCallback;
import app.bar.BarRecord;
import app.bar.BottomBar;

import app.settings.UpdateHolder;

import app.update.UpdateClient;
import app.update.UpdateComponent;
import app.update.UpdateComponentFactory;

import app.barqueue.BarQueue;

import app.common.MultiCallback;

public class UpdateManager implements LifecycleObserver {

    /**
     * onResume works through this static instance rather than the object it is called on.
     */
    public static UpdateManager instance;

    public final UpdateClient appUpdateManager;
    public final Task updateInfoTask;
    public final WeakReference<Activity> activityRef;
    /**
     * Zero selects the first listener in onResume; any other value selects the second.
     */
    public int resumeState = 0;

    public final UpdateHolder updateCallback = new UpdateHolder(this);
    public UpdateManager(ThemedActivity activity) {
        // Held weakly so this observer does not keep the activity alive.
        activityRef = new WeakReference<>(activity);
        Activity currentActivity = activityRef.get();
        UpdateComponent component;
        // Creates the shared component lazily under the class lock. It prefers the application
        // context so the shared object does not hold on to the activity.
        synchronized (UpdateComponentFactory.class) {
            if (UpdateComponentFactory.component == null) {
                Context applicationContext = currentActivity.getApplicationContext();
                UpdateComponentFactory.component = new UpdateComponent(new MultiCallback(
                        (Object) (applicationContext != null ? applicationContext : currentActivity)));
            }
            component = UpdateComponentFactory.component;
        }
        appUpdateManager = (UpdateClient) component.provider.zza();
        // Update info is requested once here; onResume asks again on every resume.
        updateInfoTask = appUpdateManager.getUpdateInfo();
        activity.lifecycleRegistry.a(this);
    }

    @SuppressWarnings("deprecation")
    public static void showUpdateSnackbar(UpdateManager self) {
        Activity currentActivity = self.activityRef.get();

        View v = currentActivity.getWindow().getDecorView();
        ViewGroup v2 = null;
        View age = v.findViewById(android.R.id.content);
        // walk up to a CoordinatorLayout or the content frame, keeping the last other FrameLayout as fallback
        while (true) {
            if (age instanceof CoordinatorLayout) {
                v2 = (ViewGroup)age;
                break;
            }
            if (age instanceof FrameLayout) {
                if (age.getId() == android.R.id.content) {
                    v2 = (ViewGroup)age;
                    break;
                }
                else
                    v2 = (ViewGroup)age;
            }
            // Stops once a view has no View parent. The last FrameLayout seen, the outermost one,
            // is then the fallback.
            if (age != null) {
                ViewParent parent = age.getParent();
                age = (parent instanceof View) ? (View) parent : null;
            }
            if (age == null) {
                break;
            }
        }

        // Thrown when no CoordinatorLayout or FrameLayout lies between the content view and the
        // root.
        if (v2 == null)
            throw new IllegalArgumentException(
                    "No suitable parent found from the given view. Please provide a valid view."
            );

        LayoutInflater inflater = LayoutInflater.from(v2.getContext());
        Context context = v2.getContext();
        // The Material snackbar layout is used only when both styled attributes resolve; otherwise
        // the older design layout is used.
        final TypedArray ta = context.obtainStyledAttributes(BottomBar.styleAttrs);
        final int snackbarStyleResId = ta.getResourceId(0, -1);
        final int snackbarLayoutResId = ta.getResourceId(1, -1);
        ta.recycle();
        final SnackbarContentLayout contentLayout = (SnackbarContentLayout)
                inflater.inflate(
                        snackbarStyleResId != -1 && snackbarLayoutResId != -1
                                ? R.layout.mtrl_layout_snackbar_include
                                : R.layout.design_layout_snackbar_include,
                        v2, false
                );
        BottomBar snackbar = new BottomBar(context, v2, contentLayout, contentLayout);
        TextView message = ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getMessageView();
        message.setText("An update has just been downloaded.");
        final EndIconClickListener listener = new EndIconClickListener(self, 10);
        // -2: shown until dismissed
        snackbar.duration = -2;
        final Button mAction = ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getActionView();
        if (TextUtils.isEmpty("RESTART")) {
            mAction.setVisibility(View.GONE);
            mAction.setOnClickListener(null);
            snackbar.hasAction = false;
        }
        else {
            snackbar.hasAction = true;
            mAction.setVisibility(View.VISIBLE);
            mAction.setText("RESTART");
            mAction.setOnClickListener(new VipLoginClickListener(snackbar, listener, 2));
        }
        BarQueue queue = BarQueue.getInstance();
        final int duration;
        int dur = snackbar.duration;
        // An indefinite (-2) duration passes through unchanged. On Android 10+ a finite one is
        // stretched to the recommended accessibility timeout. Below that, it becomes indefinite
        // when touch exploration is on and there is an action to reach.
        if (dur == -2)
            duration = -2;
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                duration = snackbar.accessibilityManager.getRecommendedTimeoutMillis(
                        dur,
                        (snackbar.hasAction ? AccessibilityManager.FLAG_CONTENT_CONTROLS : 0) |
                                AccessibilityManager.FLAG_CONTENT_ICONS |
                                AccessibilityManager.FLAG_CONTENT_TEXT);
            else if (snackbar.hasAction && snackbar.accessibilityManager.isTouchExplorationEnabled())
                duration = -2;
            else
                duration = dur;
        }
        BarCallback call = snackbar.managerCallback;
        // All queue fields are read and changed under this lock, so concurrent shows cannot both
        // become current.
        synchronized (queue.lock) {
            if (queue.isCurrent(call)) {
                ((BarRecord)queue.current).duration = duration;
                // If the callback is already the current one, just update the duration.
                ((Handler) queue.handler).removeCallbacksAndMessages(queue.current);
                queue.scheduleTimeout((BarRecord)queue.current);
                return;
            }
            BarRecord toShow = (BarRecord)queue.next;
            if (toShow != null && call != null && toShow.callback.get() == call)
                ((BarRecord)queue.next).duration = duration;
            else
                // Otherwise create a new record to show next.
                queue.next = new BarRecord(duration, call);

            // Now check whether we need to show the current record...
            BarRecord current = (BarRecord)queue.current;
            // When cancel returns true, showing is left for later and the record stays queued as
            // next.
            if (current != null && queue.cancel(current, 4))
                return;
            queue.current = null;
            queue.showNext();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Stops the client from calling back into this manager after the activity is destroyed.
        if (appUpdateManager != null && updateCallback != null) {
            synchronized (appUpdateManager) {
                appUpdateManager.listeners.unregister(updateCallback);
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (instance.resumeState == 0) {
            instance.appUpdateManager.getUpdateInfo().addOnSuccessListener(
                    new ConsentErrorListener(15)
            );
        }
        else {
            instance.appUpdateManager.getUpdateInfo().addOnSuccessListener(new MultiCallback(this));
        }
    }
}
