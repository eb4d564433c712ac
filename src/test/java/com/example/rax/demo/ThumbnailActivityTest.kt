/*
 * Runs the app's launch activity under Robolectric and checks the thumbnail grid, the banner's ad
 * request, the storage-permission flow on a tap and the saving of the tapped picture. Each test
 * starts with launch() and then drives time by hand: idle() moves the main looper's clock, so the
 * half-second permission re-checks run only when a test advances it. assertOpensDownload captures
 * the started intent, which the last test feeds into DownloadActivity.
 */
package com.example.rax.demo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.ImageView
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ThumbnailActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The order must match what a tap requests, since assertArrayEquals compares element by
     * element.
     */
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER entry. */
    @Suppress("UNCHECKED_CAST")
    private fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() runs the activity through create, start and resume, so the grid is laid out
        // before any tap.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun tap(activity: Activity, position: Int) {
        val recycler = activity.findViewById<RecyclerView>(R.id.thumbnail_recycler)
        // The holder is null if the position is not laid out, so the !! fails the test when
        // position 2 is off screen.
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ImageView>(R.id.thumbnails).performClick()
    }

    /**
     * Runs every task due within the window, including delayed posts, which lets tests skip whole
     * polling intervals.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun assertOpensDownload(activity: Activity, position: Int): Intent {
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(DownloadActivity::class.java.name, opened.component!!.className)
        assertEquals(position, opened.getIntExtra("pos", -1))
        assertEquals(R.drawable.hb03, opened.getIntExtra("item", -1))
        return opened
    }

    @Test
    fun launcherShowsGridOfThumbnailsAndLoadsBanner() {
        val activity = launch()
        val recycler = activity.findViewById<RecyclerView>(R.id.thumbnail_recycler)
        assertEquals(423, recycler.adapter!!.itemCount)
        assertTrue(recycler.layoutManager is GridLayoutManager)
        assertTrue(recycler.childCount > 1)
        // Glide decodes off the main thread and delivers the picture on it.
        val first = recycler.getChildAt(0).findViewById<ImageView>(R.id.thumbnails)
        // Waits at most 100 × 50 ms, about 5 s of real time; the sleep gives the background decode
        // time and idle(0) runs the delivery it posted.
        for (i in 0 until 100) {
            if (first.drawable != null) break
            Thread.sleep(50)
            idle(0)
        }
        assertNotNull(first.drawable)
        assertNotNull(activity.findViewById<AdView>(R.id.adViews).adRequest)
    }

    @Test
    fun tapAsksForStorageThenOpensDownloadOnceGranted() {
        val activity = launch()
        tap(activity, 2)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(700, request.requestCode)
        assertArrayEquals(storage, request.requestedPermissions)
        // Consumes the permission dialog's start, so later null checks see only a download start.
        shadowOf(activity).nextStartedActivity // the permission dialog
        // Four re-checks run at 500, 1000, 1500 and 2000 ms, all denied, so nothing opens.
        idle(2000)
        assertNull(shadowOf(activity).nextStartedActivity)

        shadowOf(app).grantPermissions(*storage)
        // The next re-check is due at 2500 ms, and it now sees the grant.
        idle(500)
        assertOpensDownload(activity, 2)
        // A later re-check must not open the download screen a second time.
        idle(2000)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun tapWhenGrantedOpensDownloadAtOnce() {
        shadowOf(app).grantPermissions(*storage)
        val activity = launch()
        tap(activity, 2)
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertOpensDownload(activity, 2)
    }

    @Test
    fun tapGivesUpWhenNeverGranted() {
        val activity = launch()
        tap(activity, 2)
        shadowOf(activity).nextStartedActivity // the permission dialog
        // 12000 ms outlasts the re-checks, so the grant that follows is never seen.
        idle(12000)
        shadowOf(app).grantPermissions(*storage)
        idle(2000)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun downloadSavesTappedPictureNamedAfterPosition() {
        shadowOf(app).grantPermissions(*storage)
        val activity = launch()
        tap(activity, 2)
        // Building from the captured intent gives the screen the same extras a real tap would.
        val download = Robolectric.buildActivity(DownloadActivity::class.java, assertOpensDownload(activity, 2)).setup().get()
        download.findViewById<Button>(R.id.download).performClick()
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "thumbnail_2.png")
        // The file must hold the raw resource's bytes unchanged, under the name built from
        // position 2.
        assertArrayEquals(app.resources.openRawResource(R.drawable.hb03).readBytes(), file.readBytes())
    }
}
