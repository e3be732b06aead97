/*
 * Loads Google Mobile Ads in two ways: a single interstitial, kept in a static field and shown as
 * soon as it finishes loading, and banners loaded into two AdViews found by id in the given
 * activity.
 */
package com.fendazo.flash.call.sms.bright.alert.utils;

import android.app.Activity;

import com.fendazo.flash.call.sms.bright.alert.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobUtils {
    /**
     * Replaced by each loadAdsFull call; showAdsFull only ever shows this one.
     */
    private static InterstitialAd interstitialAd;

    public static InterstitialAd newInterstitialAd(Activity activity) {
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Shows the ad right after it loads, through the static field, which holds this
                // same ad when loadAdsFull made it.
                AdmobUtils.showAdsFull();
            }

            public void onAdFailedToLoad(int errorCode) {
            }

            public void onAdClosed() {
            }
        });
        return interstitialAd;
    }

    public static void loadAdsFull(Activity activity) {
        interstitialAd = newInterstitialAd(activity);
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        interstitialAd.loadAd(adRequest);
    }

    public static void showAdsFull() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * The activity's layout must hold an AdView with id adsView, and loadAdsBanner1 needs adsView1
     * in the same way.
     */
    public static void loadAdsBanner(Activity activity) {
        ((AdView) activity.findViewById(R.id.adsView)).loadAd(new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build());
    }

    public static void loadAdsBanner1(Activity activity) {
        ((AdView) activity.findViewById(R.id.adsView1)).loadAd(new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build());
    }
}
