package common;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import playservice.ServiceConnectionManager;

/**
 * Holds the review manager for the review flow; kind 16 drops a finished request from its
 * connection's pending list.
 */
public final class CallbackHolder implements OnCompleteListener<Object> {
    public final Object target;
    public final Object extra;
    public final int kind;

    public CallbackHolder(Object target) {
        this(target, null, 0);
    }

    public CallbackHolder(Object target, Object extra, int kind) {
        this.target = target;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task<Object> task) {
        ServiceConnectionManager manager = (ServiceConnectionManager) target;
        synchronized (manager.lock) {
            manager.pendingTasks.remove(extra);
        }
    }
}
