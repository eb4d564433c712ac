/*
 * Shows a list of thumbnails with a banner ad, and opens the download screen when a thumbnail is
 * tapped. The activity implements the click listener itself. On a click it asks for both storage
 * permissions and hands the launch of DownloadActivity to withPermissions as a block, carrying the
 * tapped item and position.
 */
package com.example.rax.demo

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import com.example.rax.demo.adapter.ThumbnailAdapter
import com.example.rax.demo.listner.ItemClickListner
import com.example.rax.demo.util.withPermissions
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class ThumbnailActivity : AppCompatActivity(), ItemClickListner<Int> {

    /**
     * The adapter is created lazily, the first time onCreate attaches it to the RecyclerView.
     */
    private val thumbnailAdapter: ThumbnailAdapter by lazy { ThumbnailAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<RecyclerView>(R.id.thumbnail_recycler).apply {
            adapter = thumbnailAdapter
        }
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adViews).loadAd(adRequest)
    }

    override fun onItemClick(position: Int, item: Int) {
        // Storage access is requested before the download screen is opened
        arrayOf("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE").withPermissions(this) {
            Intent(this, DownloadActivity::class.java).apply {
                putExtra("item", item)
                putExtra("pos", position)
                // Inside apply, this is the Intent, so the activity must be named with a label for
                // the transition and for startActivity.
                val options = ActivityOptions.makeSceneTransitionAnimation(this@ThumbnailActivity)
                startActivity(this, options.toBundle())
            }
        }
    }
}
