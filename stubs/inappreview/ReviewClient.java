// Stand-in for the Play in-app review manager: there is no Play Store here, so serviceManager is
// null, the review flow fails, and the caller's own error path runs.
package inappreview;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import exceptions.ReviewFailure;
import logging.PlayLogger;
import playservice.ServiceConnectionManager;

public final class ReviewClient {
    public static final PlayLogger logger = new PlayLogger("ReviewService");

    public final String packageName;
    public final ServiceConnectionManager serviceManager = null;

    public ReviewClient(Context context) {
        packageName = context.getPackageName();
    }

    public Task<Void> launchReviewFlow(Activity activity, Object reviewInfo) {
        // Always fails with code -1, ignoring its arguments; the Play library opens the review
        // flow instead.
        return Tasks.forException(new ReviewFailure(new Status(-1)));
    }
}
