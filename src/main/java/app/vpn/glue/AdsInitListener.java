/*
 * Receives the Mobile Ads SDK initialization callback registered by BaseVpnActivity.loadBannerAd
 * and discards the status, so the banner request there does not wait for it.
 */
package app.vpn.glue;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdsInitListener implements OnInitializationCompleteListener {
    @Override // com.google.android.gms.ads.initialization.OnInitializationCompleteListener
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
    }
}
