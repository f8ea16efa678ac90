// Stand-in for the Play in-app review library's request steps (kind 0 the review request, kind 1
// the connection that runs it). Without a Play Store service the request fails.
package inappreview;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

import exceptions.ReviewFailure;

public final class ReviewRequestRunnable implements Runnable {
    public final Object owner;
    public final TaskCompletionSource source;
    public final Object next;
    public final int kind;

    public ReviewRequestRunnable(Object owner, TaskCompletionSource source, Object next, int kind) {
        this.owner = owner;
        this.source = source;
        this.next = next;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            ((Runnable) next).run();
        } else {
            source.trySetException(new ReviewFailure(new Status(-1)));
        }
    }
}
