/*
 * Receives the outcome of an app open ad load: a loaded ad is stored in the manager's appOpenAd,
 * while a failed load changes nothing, leaving appOpenAd as it was.
 */
package app.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.telrizo.altaufikvpn.db.AppOpenManager;

/** Keeps a loaded app open ad for the next start; a failed load keeps none. */
public final class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    public final AppOpenManager manager;

    public AppOpenLoadCallback(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAdLoaded(AppOpenAd ad) {
        manager.appOpenAd = ad;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
