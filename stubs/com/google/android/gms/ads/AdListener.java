/*
 * Stand-in for Google Mobile Ads' listener, which no registry here serves. The stand-in never
 * loads an ad, so it never calls these.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
