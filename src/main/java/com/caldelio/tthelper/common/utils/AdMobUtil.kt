package com.caldelio.tthelper.common.utils

import com.caldelio.tthelper.MyApplication
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class AdMobUtil {

    /** Shows the ad when it has loaded; otherwise asks for one, for the next time. */
    fun showInterstitialAd(ad: InterstitialAd) {
        // An ad that is not loaded is not shown. This call only starts a load, so it shows nothing
        // now.
        if (ad.isLoaded) {
            ad.show()
        } else {
            ad.loadAd(AdRequest.Builder().build())
        }
    }

    companion object {
        private val instance = AdMobUtil()
        fun getInstance() = instance

        // Google's published test ad unit for interstitials.
        private fun interstitial() = InterstitialAd(MyApplication.context).apply {
            adUnitId = "ca-app-pub-3940256099942544/1033173712"
            loadAd(AdRequest.Builder().build())
        }

        /**
         * Each ad is created on first use and starts loading then, so the first show call may find
         * it not loaded.
         */
        val playVideoInterstitialAd by lazy { interstitial() }
        val shareVideoInterstitialAd by lazy { interstitial() }
        val downloadVideoInterstitialAd by lazy { interstitial() }
    }
}
