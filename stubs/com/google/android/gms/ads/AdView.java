// Stand-in for Google Mobile Ads' banner view: an empty view, since no ad server fills it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdSize adSize;
    public String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void loadAd(AdRequest request) {
    }
}
