// Stand-in for the Google Mobile Ads SDK's interstitial, which is not served here: no ad is ever
// loaded, so isLoaded stays false and nothing is shown.
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(context: Context) {

    var adUnitId: String? = null

    val isLoaded: Boolean
        get() = false

    fun loadAd(request: AdRequest) {
    }

    fun show() {
    }
}
