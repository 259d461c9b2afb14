/*
 * onCreate reads the PDFConfig from the "PDFConfig" extra and opens its file read-only in a
 * PdfRenderer kept in renderer. It lists one ImageView per page in a RecyclerView whose direction
 * follows swipeorientation. Each bind renders its page again from the file. onDestroy closes the
 * renderer.
 */
package com.bradaren.pdf

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File

/** Shows each page of the PDFConfig's file, drawn by PdfRenderer, in a scrolling list. */
class PDFViewActivity : AppCompatActivity() {
    private var renderer: PdfRenderer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = intent.getSerializableExtra("PDFConfig") as PDFConfig
        val file = File(config.filepath)
        supportActionBar!!.setTitle(file.name)
        val pdf = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
        renderer = pdf
        val pages = RecyclerView(this)
        // 0 gives a vertical list; any other value gives a horizontal one.
        val orientation = if (config.swipeorientation == 0) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL
        pages.layoutManager = LinearLayoutManager(this, orientation, false)
        pages.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = pdf.pageCount

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val image = ImageView(this@PDFViewActivity)
                image.adjustViewBounds = true
                return object : RecyclerView.ViewHolder(image) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // PdfRenderer allows only one open page at a time, so each page is closed right
                // after rendering, before the next bind opens another.
                val page = pdf.openPage(position)
                // Twice the page's size in points, e.g. a 612 x 792 page renders into a 1224 x
                // 1584 bitmap.
                val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
                // The bitmap starts transparent, so it is filled white first and areas the page
                // leaves blank show as white.
                bitmap.eraseColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                page.close()
                (holder.itemView as ImageView).setImageBitmap(bitmap)
            }
        }
        setContentView(pages)
    }

    /**
     * The renderer is closed before the activity finishes being destroyed.
     */
    override fun onDestroy() {
        renderer?.close()
        super.onDestroy()
    }
}
