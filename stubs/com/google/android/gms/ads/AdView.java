/*
 * Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView), which Maven
 * Central does not serve. There is no ad network here: loadAd loads nothing, so the listener's
 * onAdLoaded is never called and the view stays as the layout left it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
    }
}
