// Moved aside verbatim from app/dispatch/TaskRunner.java (PLAN.md §2.2): the library kinds of the
// merged runnable (cases 0-11, 16, 17, 20, default, with drainPending/notifyObservers/
// getInvalidatedTableIds). Nothing in the program creates a TaskRunner of these kinds. Not compiled.
package app.dispatch;

import resources.ResourceDrawables;

import views.ViewPoster;
import views.ViewStore;

import scroll.ScrollRunnable;
import scroll.ScrollerState;
import scroll.ViewOffsetHelper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.h_2;
import androidx.lifecycle.u_2;
import androidx.lifecycle.y_2;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.work.impl.workers.ConstraintTrackingWorker;
import androidx.work.k_2;
import androidx.work.l_2;
import androidx.work.o_2;

import query.SimpleQuery;

import com.telrizo.altaufikvpn.activities.MainActivity;
import com.telrizo.altaufikvpn.timer.TimerService;
import com.technore.tunnel.openvpn.OpenVPNService;
import com.technore.tunnel.udp.DataManager;

import fade.FadeAnimator;

import invalidation.DatabaseHolder;
import invalidation.ObserverWrapper;
import invalidation.TableTracker;

import drawable.AnimatedDrawable;

import app.vpn.glue.BaseVpnActivity;
import app.vpn.glue.ConnectionStateRunnable;
import app.vpn.glue.ConsentUpdateHandler;
import app.vpn.glue.MultiTimerTask;

import widget.OverflowPopup;
import widget.ThumbView;

import drag.RecyclerHelper;

import drawer.DrawerLayoutParams;
import drawer.DrawerSlideRunnable;

import monitor.ConnectionTimer;

import dialog.DialogConfig;
import dialog.DialogView;

import callbacks.DialogDismissListener;

import network.KeyHandler;
import network.SelectorLoop;

import polling.StatusPoller;

import countdown.TimerSingleton;

import expiry.ExpiringEntry;
import expiry.ExpiryQueue;

import logging.ErrorReporter;

import sqlite.WritableDatabase;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;

import collection.ObserverIterator;

import u0.c_2;

/**
 * Runs one of many small tasks chosen by kind. target must be of the type that kind's branch casts
 * to, or run() throws ClassCastException. Any kind not listed, such as 22 or -1, is treated as an
 * ExpiryQueue.
 */
public final class TaskRunner implements Runnable {
    /**
     * The object a run works on; each case casts it to its own type, and drainPending,
     * notifyObservers and getInvalidatedTableIds cast it to u_2 or TableTracker on every access.
     */
    public final Object target;
    /**
     * Fixed at construction, so a given instance does the same task every time it runs, which case
     * 2 relies on when it posts itself again.
     */
    public final int kind;

    /**
     * Both values are stored as given; a null target is accepted here and only fails once run()
     * dereferences it.
     */
    public TaskRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Every case ends in break or return, so no branch falls through into the next one.
        switch (kind) {
            case 0: {
                // Decides how worker.d completes: a delegate worker named in the input data is
                // built and started only after its spec is found and its constraints are met.
                ConstraintTrackingWorker worker = (ConstraintTrackingWorker) target;
                // Each early exit below completes the future d and returns without starting the
                // delegate: on an empty class name, on a null worker from the factory, or on no
                // stored workSpec.
                String delegateClazzName = worker.getInputData().b("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
                if (TextUtils.isEmpty(delegateClazzName)) {
                    o_2.c().b();
                    worker.d.i(new k_2());
                    return;
                }

                // The delegate comes from the worker factory, given the application context, the
                // stored class name and worker.a; it is kept in worker.f, which the startWork call
                // below uses.
                worker.f = worker.getWorkerFactory().a(worker.getApplicationContext(),
                        delegateClazzName, worker.a);
                if (worker.f == null) {
                    o_2.c().a();
                    worker.d.i(new k_2());
                    return;
                }

                // The spec is looked up by the worker's id as a string, the same string later
                // passed to the constraint check, so both concern this worker.
                y0.i_2 workSpec = q0.k_2.w0(worker.getApplicationContext()).e.n().j(worker.getId().toString());
                if (workSpec == null) {
                    worker.d.i(new k_2());
                    return;
                }

                // The tracker is built with the worker as its third argument and then given a
                // one-element list holding only this spec before the id is tested.
                c_2 constraintsTracker = new c_2(
                        worker.getApplicationContext(), worker.getTaskExecutor(), worker);
                constraintsTracker.c(Collections.singletonList(workSpec));
                // When constraints for this id are not met, d completes with l_2 rather than k_2.
                if (!constraintsTracker.a(worker.getId().toString())) {
                    o_2.c().a();
                    worker.d.i(new l_2());
                    return;
                }
                o_2.c().a();
                B1.a_2 innerFuture;
                try {
                    // startWork runs on the calling thread; a Throwable from it or from
                    // addListener is caught below instead of escaping run().
                    innerFuture = worker.f.startWork();
                    // The listener runs on the background executor once the delegate's future
                    // completes.
                    innerFuture.addListener(new WorkCompletionCallback(worker, innerFuture, 0), worker.getBackgroundExecutor());
                } catch (Throwable throwable) {
                    o_2.c().a(throwable);

                    // The outcome is chosen while holding worker.b, so c is read under that lock.
                    Object lock = worker.b;
                    synchronized (lock) {
                        // Constraints changed while starting: retry instead of failing.
                        if (worker.c) {
                            o_2.c().a();
                            worker.d.i(new l_2());
                        } else {
                            worker.d.i(new k_2());
                        }
                    }
                }
                return;
            }
            case 1: {
                // target runs on the current thread; an Exception is reported under the tag
                // Executor and swallowed, so the caller carries on, while an Error is not caught
                // and still propagates.
                try {
                    ((Runnable) target).run();
                } catch (Exception exception) {
                    ErrorReporter.report("Executor");
                }
                return;
            }
            case 2: {
                // One frame of an automatic scroll: while running is set it moves offsetTarget by
                // a time-scaled step and posts itself again; when running is clear the run does
                // nothing.
                ScrollRunnable helper = (ScrollRunnable) target;
                if (helper.running) {
                    // finished starts true, so the scroll ends unless the duration check fails and
                    // canScroll reports more to do.
                    boolean finished = true;
                    ScrollerState scroller = helper.scroller;

                    if (helper.restart) {
                        // restart is cleared first, so the timing reset happens once per restart
                        // and not on every frame.
                        helper.restart = false;

                        // getClass() is called only for its side effect: a null scroller throws
                        // NullPointerException here.
                        scroller.getClass();
                        long now = AnimationUtils.currentAnimationTimeMillis();
                        scroller.startTime = now;
                        scroller.finishTime = -1L;
                        scroller.lastTime = now;
                        // Because lastTime is set to now, the lastTime == 0 check below passes and
                        // the first frame's deltaTime starts near zero.
                        scroller.progress = 0.5f;
                    }

                    // The scroll ends only once finishTime plus duration has passed. While
                    // finishTime is not positive, as after a restart sets it to -1, canScroll
                    // alone decides.
                    if (scroller.finishTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.finishTime + scroller.duration) {
                        finished = true;
                    } else {
                        if (helper.canScroll()) {
                            finished = false;
                        }
                    }

                    if (finished) {
                        // Nothing is posted on this path, so the loop stops; later runs skip the
                        // whole branch while running stays false.
                        helper.running = false;
                    } else {
                        if (helper.sendCancel) {
                            helper.sendCancel = false;
                            long time = SystemClock.uptimeMillis();
                            // Action 3 is ACTION_CANCEL. It is sent once so the view drops the
                            // touch sequence it was tracking before the offsets are driven from
                            // here.
                            MotionEvent cancelEvent = MotionEvent.obtain(time, time, 3, 0, 0, 0);
                            helper.view.onTouchEvent(cancelEvent);
                            // recycle hands the event back to MotionEvent's pool, so it must not
                            // be used after this line.
                            cancelEvent.recycle();
                        }

                        // A lastTime of 0 means the restart step never ran, so there is no
                        // previous frame to take a delta from.
                        if (scroller.lastTime == 0) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }

                        long now = AnimationUtils.currentAnimationTimeMillis();
                        // For t outside 0 to 1 the parabola below is negative, so the step would
                        // go the other way.
                        float t = scroller.interpolate(now);
                        // easedT is 4t − 4t², a parabola that is 0 at t = 0 and t = 1 and peaks at
                        // 1 at t = 0.5; for example, t = 0.25 gives 0.75.
                        float easedT = 4f * t + (-4f * t * t);
                        long deltaTime = now - scroller.lastTime;
                        scroller.lastTime = now;
                        // The step scales with the elapsed milliseconds, so the speed does not
                        // depend on frame rate. For example, easedT 0.75 over 16 ms with
                        // scaleFactor 2 gives 24. The int cast truncates toward zero, so very
                        // small products move nothing.
                        int delta = (int) (easedT * deltaTime * scroller.scaleFactor);
                        // delta may be 0 on a short frame, yet the runnable is still posted below,
                        // so the loop keeps going.
                        ViewOffsetHelper.applyOffset(helper.offsetTarget, delta);
                        WeakHashMap viewTags = ViewStore.tags;
                        // Posts this same runnable again, so scrolling repeats each time it runs
                        // until finished becomes true.
                        ViewPoster.post(helper.view, this);
                    }
                }
                break;
            }
            case 3:
                ((RecyclerHelper) (target)).setDragState(0);
                break;
            case 4: {
                // Peeks the drawer on the edge being touched: slides it so only edgeSize pixels
                // show, then closes the opposite drawer and cancels the children's touches once.
                DrawerSlideRunnable callback = (DrawerSlideRunnable) target;
                int edgeSize = callback.dragHelper.edgeSize;
                // 3 and 5 match Android's Gravity.LEFT and Gravity.RIGHT; any edgeGravity other
                // than 3 is handled as the right edge.
                boolean isLeftEdge = callback.edgeGravity == 3;
                int left;
                DrawerLayout drawerLayout;
                int peekDistance;
                View toCapture;
                if (isLeftEdge) {
                    drawerLayout = callback.drawerLayout;
                    toCapture = drawerLayout.findDrawerWithGravity(3);
                    if (toCapture != null) {
                        // A hidden left drawer sits at x = −width; with no drawer, left stays 0
                        // and the null check below skips the slide.
                        left = -toCapture.getWidth();
                    } else {
                        left = 0;
                    }

                    // For a left drawer the target is edgeSize − width, which leaves only edgeSize
                    // pixels showing. For example, width 300 and edgeSize 20 give a left of −280.
                    peekDistance = edgeSize + left;
                    left = peekDistance;
                } else {
                    drawerLayout = callback.drawerLayout;
                    toCapture = drawerLayout.findDrawerWithGravity(5);
                    // For a right drawer the target is parent width − edgeSize. For example, 1080
                    // − 20 gives 1060.
                    left = drawerLayout.getWidth() - edgeSize;
                    // peekDistance equals left in both branches; it is the x passed to
                    // smoothSlideViewTo.
                    peekDistance = left;
                }

                // The drawer slides only if it is still hidden past the peek position and its lock
                // mode is 0 (unlocked). Otherwise an open or locked drawer would be pulled back.
                if (toCapture != null && (isLeftEdge && toCapture.getLeft() < left || !isLeftEdge && toCapture.getLeft() > left) &&
                        drawerLayout.getDrawerLockMode(toCapture) == 0) {
                    DrawerLayoutParams lp = (DrawerLayoutParams) toCapture.getLayoutParams();
                    // The drawer keeps its current top, so only its horizontal position changes.
                    callback.dragHelper.smoothSlideViewTo(toCapture, peekDistance, toCapture.getTop());
                    lp.isPeeking = true;
                    drawerLayout.invalidate();
                    // Close the drawer on the opposite edge.
                    View otherDrawer = drawerLayout.findDrawerWithGravity(isLeftEdge ? 5 : 3);
                    if (otherDrawer != null) {
                        drawerLayout.closeDrawer(otherDrawer);
                    }
                    // The cancel is sent only while s is false, and s is then set, so a repeat run
                    // does not cancel the children again.
                    if (!drawerLayout.s) {
                        long now = SystemClock.uptimeMillis();
                        final MotionEvent cancelEvent = MotionEvent.obtain(now, now, 3, 0, 0, 0);
                        // Every child, drawers included, gets the same cancel event, which is
                        // recycled only after the loop.
                        int childCount = drawerLayout.getChildCount();

                        for (int i = 0; i < childCount; i = i + 1) {
                            drawerLayout.getChildAt(i).dispatchTouchEvent(cancelEvent);
                        }

                        cancelEvent.recycle();
                        drawerLayout.s = true;
                    }
                }
                break;
            }
            case 5:
                androidx.activity.c_2.c((androidx.activity.c_2) (target));
                break;
            case 6:
                drainPending();
                break;
            case 7: {
                y_2 startCallback = (y_2) target;
                // ON_STOP is dispatched only after the ON_PAUSE step has set c, and d records that
                // it was sent.
                if (startCallback.b == 0) {
                    startCallback.c = true;
                    startCallback.h.d(h_2.ON_PAUSE);
                }
                if (startCallback.a == 0 && startCallback.c) {
                    startCallback.h.d(h_2.ON_STOP);
                    startCallback.d = true;
                }
                break;
            }
            case 8: {
                FadeAnimator fadeAnimator = (FadeAnimator) (target);
                int state = fadeAnimator.state;
                ValueAnimator valueAnimator = fadeAnimator.animator;

                // Only states 1 and 2 start a fade-out. A running animator (state 1) is cancelled
                // first.
                if (state != 1 && state != 2) {
                    break;
                }

                if (state == 1) {
                    valueAnimator.cancel();
                }

                // State 3 is set before starting, so another run while fading does nothing.
                fadeAnimator.state = 3;
                // The fade starts from the current value rather than a fixed start, so there is no
                // jump. It lasts 500 ms.
                valueAnimator.setFloatValues(Float.valueOf((Float) valueAnimator.getAnimatedValue()), 0.0f);
                valueAnimator.setDuration(500);
                valueAnimator.start();
                break;
            }
            case 9: {
                ((StaggeredGridLayoutManager) (target)).s0();
                break;
            }
            case 10:
                notifyObservers();
                break;
            case 11: {
                AnimatedDrawable animatedDrawable = (AnimatedDrawable) (target);
                // invalidateSelf makes the new animation frame get drawn.
                animatedDrawable.animate(true);
                animatedDrawable.invalidateSelf();
                break;
            }
            case 16: {
                ThumbView thumbDrawable = (ThumbView) target;
                // Clearing the drawable before drawableStateChanged makes the state refresh
                // without it.
                thumbDrawable.thumbDrawable = null;
                thumbDrawable.drawableStateChanged();
                break;
            }
            case 17: {
                Toolbar mToolbar = (Toolbar) target;

                ActionMenuView menuView = mToolbar.a;

                // Either the menu view or its popup may not exist yet, and then there is nothing
                // to dismiss.
                if (menuView == null) {
                    break;
                }

                OverflowPopup popupHelper = menuView.v;

                if (popupHelper == null) {
                    break;
                }

                popupHelper.dismiss();
                break;
            }
            case 20: {
                ((StatusPoller) target).poller.poll();
                break;
            }
            default: {
                // Removes and reports due entries from the front of the queue, in queue order.
                ExpiryQueue expiredEntriesConsumer = ((ExpiryQueue) target);
                ConcurrentLinkedQueue<ExpiringEntry> expiringEntries = expiredEntriesConsumer.entries;

                if (!expiringEntries.isEmpty()) {
                    // One clock reading is taken before the loop, so an entry that comes due while
                    // the loop runs waits for the next run.
                    long nanoTime = System.nanoTime();

                    // Entries are ordered by expiry; stop at the first one not yet due.
                    for (ExpiringEntry entry : expiringEntries) {
                        // expiresAt is on the System.nanoTime scale and is only compared with now;
                        // for example, with now 1500 an entry at 1000 is due and one at 2000 stops
                        // the loop.
                        long expiresAt = entry.expiresAt;

                        if (expiresAt <= nanoTime) {
                            // remove() returns true for only one caller, so onExpired fires once
                            // per entry even if another thread drains the queue at the same time.
                            if (expiringEntries.remove(entry)) {
                                expiredEntriesConsumer.listener.onExpired(entry);
                            }
                        } else {
                            // return leaves run() itself, not only the loop; this case has no code
                            // after it anyway.
                            return;
                        }
                    }

                }
            }
        }
    }


    /**
     * If two runs overlap, the second reads u_2.h back as its value and passes that to b.
     */
    private void drainPending() {
        Object value;
        // a serves only as the monitor, so the swap of d is atomic with respect to any other code
        // that locks the same object.
        Object lock = ((u_2) target).a;
        // Reads d and resets it to h under the same lock, so each pending value is taken once. b
        // then runs outside the lock.
        synchronized (lock) {
            value = ((u_2) target).d;
            ((u_2) target).d = u_2.h;
        }

        ((u_2) target).b(value);
    }

    /**
     * Checks target as a TableTracker for invalidated tables: under the close lock's read side and
     * past checkReady, pendingRefresh and the transaction test, it collects flagged table ids,
     * then turns to observerMap if any were found.
     */
    private void notifyObservers() {
        // The read lock is held for the whole check, so the database cannot be closed while the
        // log table is read.
        final Lock readLock = ((TableTracker) target).database.closeLock.readLock();
        Set invalidatedTableIds = null;
        try {
            readLock.lock();
            // This return comes before pendingRefresh is touched, so a pending refresh stays
            // pending for a later run.
            if (!((TableTracker) target).checkReady()) {
                return;
            }
            // Only the run that flips pendingRefresh from true to false goes on. Concurrent or
            // repeated runs return here.
            if (!((TableTracker) target).pendingRefresh.compareAndSet(true, false)) {
                return;
            }
            // Nothing is read while a transaction is open on the writable database.
            if (((SQLiteDatabase) ((TableTracker) target).database.openHelper.getWritableDatabase().database).inTransaction()) {
                // pendingRefresh is already false by this point, so this return drops the request
                // rather than keeping it pending.
                return;
            }
            DatabaseHolder currentDatabase = ((TableTracker) target).database;
            // With useTempTable set, the read and the sync run inside their own transaction.
            if (currentDatabase.useTempTable) {
                final WritableDatabase writableDb = currentDatabase.openHelper.getWritableDatabase();
                // setTransactionSuccessful is reached only if getInvalidatedTableIds returns
                // normally; on an exception the finally block ends the transaction without it.
                writableDb.beginTransaction();
                try {
                    invalidatedTableIds = getInvalidatedTableIds();
                    writableDb.setTransactionSuccessful();
                } finally {
                    writableDb.endTransaction();
                }
            } else {
                invalidatedTableIds = getInvalidatedTableIds();
            }
        } catch (IllegalStateException ex) {
        } catch (SQLiteException ex2) {
        } finally {
            // Runs on every exit, the early returns included, so the read lock taken above is
            // released each time.
            readLock.unlock();
        }
        // A caught IllegalStateException or SQLiteException leaves the set null, and that and an
        // empty set both skip the observer step.
        if (invalidatedTableIds != null && !invalidatedTableIds.isEmpty()) {
            // observerMap is itself the monitor held while it is iterated.
            synchronized (((TableTracker) target).observerMap) {
                final ObserverIterator iterator = (ObserverIterator) ((TableTracker) target).observerMap.iterator();
                if (iterator.hasNext()) {
                    final Map.Entry entry = (Map.Entry) iterator.next();
                    final ObserverWrapper observerWrapper = (ObserverWrapper) entry.getValue();
                    observerWrapper.getClass();
                    throw null;
                }
            }
        }
    }

    /**
     * Reads the ids of modification log rows flagged invalidated = 1 into a set and runs
     * tableSyncer.sync() when any were found; notifyObservers calls it with the read lock held.
     */
    public HashSet getInvalidatedTableIds() {
        final HashSet set = new HashSet();
        final Cursor query = ((TableTracker) target).database.query(new SimpleQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;", 2));
        try {
            while (query.moveToNext()) {
                // Column 0 of each row is read as an int and boxed into the set, so an id seen
                // twice is stored once.
                set.add(query.getInt(0));
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            query.close();
        }
        // The sync runs only when at least one table was flagged.
        if (!set.isEmpty()) {
            ((TableTracker) target).tableSyncer.sync();
        }
        // The set is returned even when empty, and an empty set makes notifyObservers skip the
        // observer step.
        return set;
    }
}
