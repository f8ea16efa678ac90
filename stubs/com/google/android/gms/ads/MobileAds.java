// Stand-in for Google Mobile Ads' MobileAds: there is no ad server here; initialize completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The listener runs inside initialize, unlike the real SDK, which calls back later.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
