/*
 * Provides helpers that load images into an ImageView through Glide, and that run a block once
 * every listed runtime permission is granted. loadImage picks its Glide setup from the reified
 * static type T and sizes most requests to the view via requestOptions. withPermissions asks for
 * missing permissions and then polls checkPermissions on a Handler every 500 ms.
 */
package com.example.rax.demo.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/**
 * T is the call-site static type, so a Uri typed as Any takes the else branch.
 */
inline fun <reified T> ImageView.loadImage(source: T) {
    when (T::class) {
        String::class -> Glide.with(context)
                .load(source)
                .apply(requestOptions())
                .into(this)
        // Uri loads skip requestOptions, so they keep Glide's default caching and sizing.
        Uri::class -> Glide.with(context)
                .load(source as Uri)
                .into(this)
        else -> Glide.with(context)
                .load(source)
                .apply(requestOptions())
                .into(this)
    }
}

/**
 * width and height are read at call time and may both be 0 before layout.
 */
fun ImageView.requestOptions() = RequestOptions()
        .useUnlimitedSourceGeneratorsPool(true)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .override(width, height)

fun Array<String>.withPermissions(activity: Activity, body: () -> Unit) {
    if (checkPermissions(this, this, activity)) {
        body()
    } else {
        // count is captured by the runnable and persists across its repeated runs.
        var count = 0
        ActivityCompat.requestPermissions(activity, this, 700)

        // Re-check every 500 ms until the permissions are granted or the attempts run out.
        val handler = Handler()
        var runnable: Runnable? = null
        runnable = object : Runnable {
            val maxCount = 20
            override fun run() {
                if (checkPermissions(this@withPermissions, this@withPermissions, activity)) {
                    body()
                    handler.removeCallbacksAndMessages(null)
                    runnable = null
                }
                // count rises after each check, so the 22nd run, about 11 s in, sees 21 and stops.
                if (count > maxCount) {
                    handler.removeCallbacksAndMessages(null)
                    runnable = null
                }
                count++
                handler.postDelayed(runnable, 500)
            }
        }
        handler.postDelayed(runnable, 500)

    }
}

/**
 * Returns false at the first denied permission, and true for an empty array.
 */
fun <T> checkPermissions(receiver: T, permissions: Array<String>, context: Context): Boolean {
    permissions.forEach { permission ->
        val status = ContextCompat.checkSelfPermission(context, permission)
        if (status != PackageManager.PERMISSION_GRANTED)
            return false
    }
    return true
}
