// Stand-in for the Google Mobile Ads SDK's ad request, which is not served here: it carries
// nothing, since the stand-in never loads an ad.
package com.google.android.gms.ads

class AdRequest private constructor() {

    /**
     * Only build() is offered here; the SDK's builder also takes keywords and extras.
     */
    class Builder {
        fun build() = AdRequest()
    }
}
