// Stand-in for the Google Mobile Ads SDK's banner, which is not served here: a plain view that
// never loads an ad, so it shows nothing.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Always zero tall, so the banner takes no room; the SDK's banner is sized by its ad size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0)
    }

    fun loadAd(request: AdRequest) {
    }
}
