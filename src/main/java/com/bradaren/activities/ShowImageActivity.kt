/*
 * Shows a swipeable pager of image files whose paths arrive in the "image_path" extra, starting at
 * the "position" extra. The toolbar title reads "(n/total)" and follows the pager while it
 * scrolls. Sharing copies the current image to one fixed share.png under RestoredImage on external
 * storage and sends it with ACTION_SEND.
 */
package com.bradaren.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager

import com.bradaren.R
import com.bradaren.adapters.SlidingImage_Adapter
import com.bradaren.utils.Admob
import com.bradaren.utils.AppTheme
import com.bradaren.utils.AppUtils

import java.io.File

class ShowImageActivity : AppCompatActivity() {

    private lateinit var pager: ViewPager
    private  var imagePaths: ArrayList<String>? = null
    private var position = 0
    private lateinit var toolbar: androidx.appcompat.widget.Toolbar
    private fun shareImage(imagePath: String) {
        val dir = File(Environment.getExternalStorageDirectory().absolutePath + "/RestoredImage")

        if (!dir.exists()) dir.mkdirs()
        var image_uri: Uri? = null
        val from = File(imagePath)
        // The old copy is deleted first, so only one shared file exists at a time and each share
        // replaces it.
        if (File(dir, "share.png").exists()) File(dir, "share.png").delete()
        // If the copy fails, nothing is shared and no message is shown.
        if (AppUtils.copyFile(from, File(dir, "share.png"))) {
            // At API 23 and below a plain file URI is sent. Above that, a FileProvider URI with
            // the package name as authority is sent along with a read grant, so a provider must be
            // registered under that authority.
            if (Build.VERSION.SDK_INT <= 23) {
                image_uri = Uri.fromFile(File(File(dir, "share.png").absolutePath))
                val share = Intent(Intent.ACTION_SEND)
                share.type = "image/*"
                share.putExtra(Intent.EXTRA_STREAM, image_uri)
                startActivity(share)
            } else {
                image_uri = FileProvider.getUriForFile(this, packageName, File(File(dir, "share.png").absolutePath))
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_STREAM, image_uri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.type = "image/*"
                startActivity(intent)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        Admob.showAd(this)
        AppTheme.setTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_image)

        toolbar = findViewById<Toolbar>(R.id.toolbar_show_image)



        setSupportActionBar(toolbar)
        try {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        AppUtils.setFlag(false)
        imagePaths = intent.getStringArrayListExtra("image_path")
        position = intent.getIntExtra("position", 0)
        // Requires the "image_path" extra to be present. Example: position 2 with five paths gives
        // "(3/5)".
        toolbar.setTitle("(" + (position + 1) + "/" + imagePaths!!.size + ")")
        pager = findViewById<ViewPager>(R.id.pager)

        pager.setAdapter(SlidingImage_Adapter(this, imagePaths!!))
        pager.setCurrentItem(position)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // This parameter shadows the position field, so the title follows the page being
                // scrolled, not the starting index.
                toolbar.setTitle("(" + (position + 1) + "/" + imagePaths!!.size + ")")
            }
            override fun onPageSelected(position: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_show_image, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.ic_share -> {
                // Uses the pager's current item rather than the position field, which keeps the
                // starting index.
                val path = imagePaths!![pager.currentItem]
                shareImage(path)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Toggles the toolbar between visible and gone. It is not called within this class.
     */
    fun setUpToolBar() {
        if (toolbar.visibility == View.VISIBLE) {
            toolbar.visibility = View.GONE
        } else {
            toolbar.visibility = View.VISIBLE
        }
    }
}
