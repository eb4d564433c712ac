// Stand-in for the ad service's banner view, which no registry serves here and which is not
// rebuilt: a plain FrameLayout that the layout inflates and that keeps the request it is given.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var adRequest: AdRequest? = null
        private set

    fun loadAd(request: AdRequest) {
        adRequest = request
    }
}
