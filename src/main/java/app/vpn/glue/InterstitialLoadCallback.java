/*
 * Shows an interstitial over the given activity as soon as one loads; a failed load is ignored, so
 * nothing is retried or shown.
 */
package app.vpn.glue;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    /**
     * The activity the ad is shown over, held until the load completes.
     */
    public final BaseVpnActivity activity;

    public InterstitialLoadCallback(BaseVpnActivity baseVpnActivity) {
        this.activity = baseVpnActivity;
    }

    @Override // com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    @Override // com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }
}
