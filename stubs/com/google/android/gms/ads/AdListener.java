/*
 * Stand-in for Google Mobile Ads' AdListener, which Maven Central does not serve. The stand-in
 * AdView never loads an ad, so onAdLoaded is not called here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
