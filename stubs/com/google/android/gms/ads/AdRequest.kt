// Stand-in for the ad service's request, which no registry serves here and which is not rebuilt:
// Builder().build() makes an empty request.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build() = AdRequest()
    }
}
