/*
 * Tracks an app open ad while it is on screen through the static AppOpenManager.isShowingAd flag,
 * which all managers share.
 */
package app.ads;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.telrizo.altaufikvpn.db.AppOpenManager;

/** An ad is shown once: when it closes it is dropped and the next one is requested. */
public final class FullScreenCallback extends FullScreenContentCallback {
    public final AppOpenManager manager;

    public FullScreenCallback(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        AppOpenManager.isShowingAd = true;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        // The shown ad is cleared before loadAd, so the manager holds no ad until a new load
        // succeeds.
        manager.appOpenAd = null;
        AppOpenManager.isShowingAd = false;
        manager.loadAd();
    }
}
