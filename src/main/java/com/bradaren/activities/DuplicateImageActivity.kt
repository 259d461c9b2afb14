/*
 * Lists every image the media store reports, passes the files to a duplicate checker that runs as
 * a task, and shows the duplicates it returns in a two-column grid. onCreate loads the paths,
 * wires the delete button and starts the checker. The checker's callback stores the returned list
 * and builds the adapter, and the delete button later walks that same list, so duplicateList is
 * the state those two share. The companion flag records whether a scan was cancelled through
 * cancelTask.
 */
package com.bradaren.activities

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bradaren.R
import com.bradaren.adapters.DuplicateImageAdapter
import com.bradaren.interfaces.CheckCancelled
import com.bradaren.interfaces.DuplicateReturn
import com.bradaren.utils.AppTheme
import com.bradaren.utils.AppUtils
import com.bradaren.utils.DuplicateImageChjecker
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class DuplicateImageActivity : AppCompatActivity(), CheckCancelled {
    lateinit var layoutManager: LinearLayoutManager
    var duplicateChecker: DuplicateImageChjecker? = null
    /**
     * Set only by the checker callback; in each map, "check" equal to "yes" marks an entry for
     * deletion and "path" holds its file path.
     */
    private var duplicateList: List<HashMap<String, String>>? = null
    lateinit var duplicateAdapter: DuplicateImageAdapter

    /**
     * Queries the external image collection, newest first by date taken, and wraps each row's data
     * column in a File; with no images the list is empty.
     */
    private fun loadImagePaths(context: Activity): List<File> {
        val columns = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID)
        val orderBy = MediaStore.Video.Media.DATE_TAKEN
        val imagecursor = context.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, "$orderBy DESC")
        val list = ArrayList<File>()
        for (i in 0 until imagecursor.count) {
            imagecursor.moveToPosition(i)
            val dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA)
            var path: String? = imagecursor.getString(dataColumnIndex)
            list.add(File(path))
        }
        return list
    }

    /**
     * Cancels the running checker, drops the reference and raises the shared flag;
     * duplicateChecker must be non-null here or the !! throws.
     */
    override fun cancelTask() {
        duplicateChecker!!.cancel(true)
        duplicateChecker = null
        DuplicateImageActivity.isCancelled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppTheme.setTheme(this)
        super.onCreate(savedInstanceState)
        // Reset on each creation so a cancel from an earlier instance does not carry over.
        DuplicateImageActivity.isCancelled = false
        setContentView(R.layout.activity_duplicate)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_duplicate))
        supportActionBar?.title = "Duplicate Images"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val color = prefs.getInt("color", resources.getColor(R.color.colorPrimary))
        findViewById<Button>(R.id.btn_delete)?.setBackgroundColor(color)

        findViewById<RecyclerView>(R.id.duplicateImageRcView).setHasFixedSize(true)
        layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.duplicateImageRcView).layoutManager = layoutManager
        supportActionBar?.setBackgroundDrawable(ColorDrawable(color))
        val listOfAllImages = loadImagePaths(this)

        findViewById<Button>(R.id.btn_delete).setOnClickListener {
            onDeleteSelected()
        }

        duplicateChecker = DuplicateImageChjecker(this, listOfAllImages, object : DuplicateReturn {
            override fun getAllDuplicate(list_d: List<HashMap<String, String>>) {
                duplicateList = list_d
                if (duplicateList != null) {
                    duplicateAdapter = DuplicateImageAdapter(this@DuplicateImageActivity, duplicateList!!, object : DuplicateImageAdapter.OntapListener {
                        override fun onTap(position: Int) {
                            duplicateChecker?.execute() // executes when we are clicking any item, until a scan is cancelled
                        }
                    }, 100)
                    findViewById<RecyclerView>(R.id.duplicateImageRcView).adapter = duplicateAdapter
                }
                // An empty result still gets an empty adapter from the branch above before this
                // toast; a null result gets only the toast.
                if (duplicateList == null || duplicateList!!.isEmpty()) {
                    Toast.makeText(this@DuplicateImageActivity, "No Duplicate Image Found", Toast.LENGTH_SHORT).show()
                }
            }
        }, this)
        // Results arrive only later through getAllDuplicate, so duplicateList stays null until
        // then.
        duplicateChecker!!.execute()
    }

    private fun onDeleteSelected() {
        // Before the scan returns, or when it found nothing, the grid is hidden and only a message
        // is shown.
        if (duplicateList == null || duplicateList!!.isEmpty()) {
            findViewById<View>(R.id.duplicateImageRcView).visibility = View.GONE
            Toast.makeText(this, "No duplicate image found to delete.", Toast.LENGTH_LONG).show()
            return
        }
        // Example: with three entries where only the second has "check" set to "yes", only that
        // path is removed, first through the content provider and then from disk if the file still
        // exists. A flagged entry must carry a "path" key or the !! throws.
        for (i in duplicateList!!.indices) {
            if (duplicateList!![i]["check"] == "yes") {
                AppUtils.deleteViaContentProvider(this, duplicateList!![i]["path"]!!)
                if (File(duplicateList!![i]["path"]!!).exists()) {
                    File(duplicateList!![i]["path"]!!).delete()
                }
            }
        }
        // Hidden after the loop even when no entry was flagged.
        findViewById<View>(R.id.duplicateImageRcView).visibility = View.GONE
        Toast.makeText(this, "deleted all selected duplicate files", Toast.LENGTH_LONG).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Static, so it outlives any single activity instance; it is null until the first onCreate.
     */
    companion object {
        @JvmField
        var isCancelled: Boolean? = null
    }
}
