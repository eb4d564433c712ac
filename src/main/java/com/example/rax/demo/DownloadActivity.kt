package com.example.rax.demo

import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import com.example.rax.demo.util.loadImage
import java.io.File

/**
 * Shows the picture that was tapped in the gallery and saves it to the external storage's public
 * Pictures folder. It reads the extras "item" (drawable id) and "pos" (position) that
 * ThumbnailActivity writes.
 */
class DownloadActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        val item = intent.getIntExtra("item", 0)
        val position = intent.getIntExtra("pos", 0)
        findViewById<ImageView>(R.id.picture).loadImage(item)
        findViewById<Button>(R.id.download).setOnClickListener {
            val file = save(item, position)
            Toast.makeText(this, file.absolutePath, Toast.LENGTH_LONG).show()
        }
    }

    private fun save(item: Int, position: Int): File {
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        folder.mkdirs()
        val file = File(folder, "thumbnail_$position.png")
        resources.openRawResource(item).use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file
    }
}
