// Stand-in for the Google Mobile Ads SDK: it reaches no ad network, and ads load and close at once.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) = listener()
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

abstract class AdListener {
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}

class AdView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context) {
    var adUnitId = ""
    var adListener: AdListener? = null
    var isLoaded = false

    fun loadAd(request: AdRequest) {
        // Loads at once and never calls onAdFailedToLoad, unlike the SDK, which loads over the
        // network.
        isLoaded = true
    }

    fun show() {
        isLoaded = false
        // Closes as soon as shown; the SDK waits for the user.
        adListener?.onAdClosed()
    }
}
