package review;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import common.CallbackHolder;
import inappreview.ReviewClient;

/** kind 7: a granted review request opens the review flow; a failed one ends it there. */
public final class ReviewCompleteListener implements OnCompleteListener<Object> {
    public final Activity activity;
    public final CallbackHolder holder;
    public final int kind;

    public ReviewCompleteListener(Activity activity, CallbackHolder holder, int kind) {
        this.activity = activity;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task<Object> task) {
        if (task.isSuccessful()) {
            ((ReviewClient) holder.target).launchReviewFlow(activity, task.getResult());
        }
    }
}
