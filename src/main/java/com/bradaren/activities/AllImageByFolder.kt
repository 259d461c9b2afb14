/*
 * Shows the files of one storage folder as a tappable grid, and lets the user import images into
 * it or delete, move or unlock a selection. The folder is the app's Images directory under
 * external storage when the "folder_name" extra is "Main Album"; otherwise it is the "folder_path"
 * extra. A tap opens ShowImageActivity at that position. A long press starts a contextual action
 * mode in which taps toggle the 0/1 selected flag on each ImageModel. Each action first copies the
 * selected paths into selectedPaths on the UI thread. A plain Thread then works on those paths,
 * and the result is posted back to the UI thread, where setResetGrid reloads the grid from disk.
 */
package com.bradaren.activities

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.darsh.multipleimageselect.activities.AlbumSelectActivity
import com.darsh.multipleimageselect.models.Image
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.bradaren.R
import com.bradaren.adapters.AllImageByFolderAdapter
import com.bradaren.adapters.SelectAlbumAdapter
import com.bradaren.asynks.CopyFileAsynk
import com.bradaren.interfaces.AllImagByFolderInterface
import com.bradaren.interfaces.SupportInterface
import com.bradaren.utils.ActualPath
import com.bradaren.utils.Admob
import com.bradaren.utils.AppTheme
import com.bradaren.utils.AppUtils
import com.bradaren.utils.ImageModel
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * Implements AllImagByFolderInterface; setResetGrid is its only override shown here, and it
 * rebuilds the grid from disk at the current orientation.
 */
class AllImageByFolder : AppCompatActivity(), AllImagByFolderInterface {

    /**
     * Models for the files of the current folder, in the order listFiles returns them. Each
     * loadImageGrid call replaces this list, and the adapter and the selection code look up cells
     * by position in it.
     */
    private var images: MutableList<ImageModel> = ArrayList()
    /**
     * True only when the last successful listing found at least one file. onBackPressed reports it
     * as the "refresh" extra. It keeps its old value when the folder cannot be listed.
     */
    private var hasImages: Boolean = false
    /**
     * Cell width in pixels, handed to the adapter; it is recomputed on every reload from the
     * screen width.
     */
    private var columnWidth: Int = 0
    private lateinit var imageAdapter: AllImageByFolderAdapter
    /**
     * Replaced with a new adapter each time showMoveDialog opens.
     */
    lateinit var selectAlbumAdapter: SelectAlbumAdapter
    private var orientation: Int = 0
    private var fabAllImage: FloatingActionButton? = null
    /**
     * Non-null while the selection bar is on screen. startSelection creates the bar only when this
     * is null, and onDestroyActionMode sets it back to null.
     */
    private var actionMode: ActionMode? = null
    /**
     * Paths of the selected images, collected on the UI thread just before a background task
     * starts. The worker threads read this list, not images.
     */
    private var selectedPaths: MutableList<String> = ArrayList()
    private var progressDialog: ProgressDialog? = null
    /**
     * Album name picked in the move dialog. "Main Album" means the Images root itself; any other
     * name means a subfolder of that root.
     */
    private var targetFolderName: String? = null
    private var adView: AdView? = null
    private var adContainer: LinearLayout? = null
    private var albumDialog: Dialog? = null
    /**
     * True outside selection, so a tap opens the viewer. A long press sets it false so later taps
     * toggle selection, and destroying the action mode sets it true again.
     */
    private var tapOpensViewer = true

    /**
     * Used only by the album list inside the move dialog.
     */
    lateinit var layoutManager: LinearLayoutManager

    /**
     * Builds the screen and lists the folder once. The grid's span count set here must use the
     * same 3 and 5 columns that loadImageGrid divides the width by, or the cells will not fill the
     * row.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Admob.showAd(this);
        AppTheme.setTheme(this);
        AppUtils.setFlag(false);
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_image_by_folder)
        images = ArrayList()
        adContainer = findViewById(R.id.layout_container1)
        SupportInterface(this)
        fabAllImage = findViewById(R.id.fab_all_image)
        // The floating button starts importing images into the shown folder.
        fabAllImage!!.setOnClickListener { onFabClicked(this, it) }

        // The banner is created in code, added to its container, and then sized and loaded by
        // loadAd.
        adView = AdView(this)
        adView!!.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        adContainer!!.addView(adView)
        loadAd()

        setSupportActionBar(findViewById(R.id.toolbar_all_image))
        // The toolbar color comes from the "color" preference, with colorPrimary as the default.
        // Any failure here is only logged, and the bar keeps its theme color.
        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            val color = sharedPreferences.getInt("color", resources.getColor(R.color.colorPrimary))
            supportActionBar?.setBackgroundDrawable(ColorDrawable(color))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        findViewById<RecyclerView>(R.id.allImageByFolderRcView)?.setHasFixedSize(true)
        val rv = findViewById<RecyclerView>(R.id.allImageByFolderRcView)
        orientation = resources.configuration.orientation
        // Three columns in portrait and five otherwise, matching the divisors in loadImageGrid.
        rv.layoutManager = GridLayoutManager(this, if (orientation == Configuration.ORIENTATION_PORTRAIT) 3 else 5)

        loadImageGrid(orientation)
    }

    /**
     * From API 30 (R) on, this asks for both storage permissions with request code 2 when neither
     * is granted. In every other case it opens the album picker straight away. The answer to the
     * request arrives in onRequestPermissionsResult.
     */
    private fun onFabClicked(folder: AllImageByFolder, view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Permissions are requested only when both of them are missing
            if (ContextCompat.checkSelfPermission(
                    folder,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    folder,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.shouldShowRequestPermissionRationale(
                    folder,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )

                // The order matters: onRequestPermissionsResult reads index 0 as the read grant
                // and index 1 as the write grant.
                ActivityCompat.requestPermissions(
                    folder, arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), 2
                )
            } else {
                folder.openAlbumPicker()
            }
        } else {
            folder.openAlbumPicker()
        }
    }

    /**
     * Handles only request code 2. When both permissions are granted it opens the library album
     * picker; any denial falls back to the system chooser through openGalleryPicker. An empty
     * result array, as when the request is cancelled, does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 2) {
            if (grantResults.isNotEmpty()) {
                val read = grantResults[0] == PackageManager.PERMISSION_GRANTED
                val write = grantResults[1] == PackageManager.PERMISSION_GRANTED
                if (read && write) {
                    openAlbumPicker()
                } else {
                    openGalleryPicker()
                }
            }
        }
    }

    /**
     * Always finishes with result code 999. The "refresh" extra is "yes" when the last listing had
     * files and "no" otherwise, so the caller can tell which case it was.
     */
    override fun onBackPressed() {
        val intent = Intent()
        if (hasImages) {
            intent.putExtra("refresh", "yes")
        } else {
            intent.putExtra("refresh", "no")
        }
        setResult(999, intent)
        finish()
    }

    /**
     * The toolbar up arrow goes through onBackPressed, so the same result is set.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Lists the folder afresh and builds a new adapter over the new list. It runs from onCreate
     * and from setResetGrid after each move, delete or unlock. Only plain files are added;
     * subfolders are skipped, and there is no file-type filter. When listFiles returns null,
     * images is left empty, and the adapter and hasImages stay as they were.
     */
    private fun loadImageGrid(orientation: Int) {
        images = ArrayList()
        val mWindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val mDisplay = DisplayMetrics()
        mWindowManager.defaultDisplay.getMetrics(mDisplay)

        // columnWidth holds a cell width in pixels. For example, a 1080 px wide portrait screen
        // gives 1080 / 3 = 360, and a 1920 px landscape screen gives 1920 / 5 = 384.
        columnWidth = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mDisplay.widthPixels / 3
        } else {
            mDisplay.widthPixels / 5
        }

        // The folder is chosen by the "folder_name" extra. Any name other than "Main Album" needs
        // a "folder_path" extra, which the code asserts is not null.
        val folder: File = if (intent.getStringExtra("folder_name") == "Main Album") {
            File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren/Images")
        } else {
            val folderPath = intent.getStringExtra("folder_path")
            File(folderPath!!)
        }

        val listFiles = folder.listFiles()
        if (listFiles != null) {
            for (files in listFiles) {
                if (!files.isDirectory) {
                    val imageModel = ImageModel()
                    imageModel.setImagePath(files.absolutePath)
                    // Each file starts unselected, so a reload drops any earlier selection marks.
                    imageModel.setSelected(0)
                    images.add(imageModel)
                }
            }

            try {
                // The title shows the folder name and the file count; for example, 12 files in
                // "Trips" give "Trips(12)".
                supportActionBar?.title =
                    intent.getStringExtra("folder_name") + "(" + images.size + ")"
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
            imageAdapter =
                AllImageByFolderAdapter(images, this, columnWidth, object : AllImageByFolderAdapter.OntapListener {
                    override fun onItemLongClick(position: Int) {
                        // A long press switches taps into selection mode and marks the pressed
                        // cell.
                        tapOpensViewer = false
                        startSelection(position)
                    }

                    override fun onTap(position: Int) {
                        AppUtils.setFlag(false)
                        // Sends every path in the grid plus the tapped position, so the viewer can
                        // page through the whole folder. For example, tapping the third cell sends
                        // position 2 with the full list.
                        if (tapOpensViewer) {
                            val imgPath = ArrayList<String>()
                            for (i in 0 until images.size) {
                                imgPath.add(images[i].getImagePath()!!)
                            }
                            val intent = Intent(
                                this@AllImageByFolder,
                                ShowImageActivity::class.java
                            )
                            intent.putExtra("image_path", imgPath)
                            intent.putExtra("position", position)
                            startActivity(intent)
                        } else {
                            startSelection(position)
                        }
                    }
                })
            val rv = findViewById<RecyclerView>(R.id.allImageByFolderRcView)
            rv.adapter = imageAdapter

            // Set only on this branch, where the folder could be listed.
            hasImages = images.isNotEmpty()
        }
    }

    /**
     * Rereads the orientation so that columnWidth follows the current rotation. The grid's span
     * count, set in onCreate, is not changed here.
     */
    override fun setResetGrid() {
        orientation = resources.configuration.orientation
        loadImageGrid(orientation)
    }

    /**
     * The first selection opens the action bar. Every call, the first one included, toggles the
     * given cell.
     */
    private fun startSelection(position: Int) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback)
        }
        toggleImageSelected(position)
    }

    /**
     * The library picker is limited to 25 images, and its result returns under request code 2000.
     */
    private fun openAlbumPicker() {
        val intent = Intent(this, AlbumSelectActivity::class.java)
        intent.putExtra("limit", 25)
        startActivityForResult(intent, 2000)
    }

    /**
     * The system chooser allows several images at once, and its result returns under request code
     * 1099.
     */
    private fun openGalleryPicker() {
        val intent = Intent()
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Photos"), 1099)
    }

    /**
     * Both pickers end in the same step: the picked images go to CopyFileAsynk with the shown
     * folder as the destination. That folder is the Images root for "Main Album" and the
     * "folder_path" extra otherwise. Cancelled results, and results with no data, are ignored.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            // The library picker returns ready-made Image models under the "images" key.
            val images: ArrayList<Image> = data.getParcelableArrayListExtra("images")!!
            if (intent.getStringExtra("folder_name") == "Main Album") {
                val destination =
                    File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren/Images")
                CopyFileAsynk(images, this, destination, 1).execute()
            } else {
                val path = intent.getStringExtra("folder_path")
                val destination = File(path!!)
                CopyFileAsynk(images, this, destination, 1).execute()
            }
        } else if (requestCode == 1099 && resultCode == RESULT_OK && data != null) {
            // A multiple pick arrives as clipData, and a single pick as data. Each content URI is
            // turned into a file path by ActualPath and wrapped in an Image that holds only that
            // path, with id 0, an empty name and not selected.
            if (data.clipData != null) {
                val clipData = data.clipData
                val count = clipData?.itemCount
                val pickedImages = ArrayList<Image>()
                for (i in 0 until count!!) {
                    val imageUri = data.clipData?.getItemAt(i)?.uri
                    val mimagePath = ActualPath.getPath(this, imageUri!!)
                    pickedImages.add(Image(0, "", mimagePath, false))
                }
                if (intent.getStringExtra("folder_name") == "Main Album") {
                    val destination =
                        File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren/Images")
                    CopyFileAsynk(pickedImages, this, destination, 1).execute()
                } else {
                    val path = intent.getStringExtra("folder_path")
                    val destination = File(path!!)
                    CopyFileAsynk(pickedImages, this, destination, 1).execute()
                }
            } else if (data.data != null) {
                val pickedImages = ArrayList<Image>()
                val imageUri = data.data
                val mimagePath = ActualPath.getPath(this, imageUri!!)
                pickedImages.add(Image(0, "", mimagePath, false))
                if (intent.getStringExtra("folder_name") == "Main Album") {
                    val destination =
                        File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren/Images")
                    CopyFileAsynk(pickedImages, this, destination, 1).execute()
                } else {
                    val path = intent.getStringExtra("folder_path")
                    val destination = File(path!!)
                    CopyFileAsynk(pickedImages, this, destination, 1).execute()
                }
            }
        }
    }

    /**
     * Rebuilds selectedPaths the same way the other actions do. When nothing is selected, no toast
     * is shown.
     */
    private fun shareSelectedImages() {
        selectedPaths = ArrayList()
        for (i in images.indices) {
            if (images[i].isSelected() == 1) {
                selectedPaths.add(images[i].getImagePath()!!)
            }
        }
        if (selectedPaths.size != 0) {
            Toast.makeText(this@AllImageByFolder, "Coming Soon", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Creates a new dialog on each call, and a tap outside does not close it. dismissProgress
     * closes only the most recent one.
     */
    private fun showProgress(msg: String?) {
        progressDialog = ProgressDialog(this)
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.setMessage(msg)
        progressDialog?.show()
    }

    private fun dismissProgress() {
        progressDialog?.dismiss()
    }

    /**
     * Flips the 0/1 flag of one cell. It tells the adapter which position changed and then redraws
     * the whole grid.
     */
    private fun toggleImageSelected(position: Int) {
        if (images[position].isSelected() == 1) {
            images[position].setSelected(0)
        } else {
            images[position].setSelected(1)
        }
        imageAdapter.disPlayToggle(position)
        imageAdapter.notifyDataSetChanged()
    }

    /**
     * Unmarks every model and redraws the grid. It is called when the action mode is destroyed.
     */
    private fun clearSelection() {
        for (i in images.indices) {
            images[i].setSelected(0)
        }
        imageAdapter.notifyDataSetChanged()
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 2.625 gives 411 dp, because toInt drops the fraction.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        val adWidth = (outMetrics.widthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        val adSize = getAdSize()
        adView?.adSize = adSize
        adView?.loadAd(adRequest)
    }

    /**
     * Drives the selection bar. The four menu items map to delete, share, move and unlock. Any
     * other item returns false, leaving the event unhandled.
     */
    private val actionModeCallback: ActionMode.Callback = object : ActionMode.Callback {
        // inflate menu
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_all_image_by_folder, menu)
            actionMode = mode
            return true
        }

        // prepare menu
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false means the menu is not changed after it is created.
            return false
        }

        // process menu clicks
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.ic_delte -> {
                    deleteFiles()
                }
                R.id.ic_share -> {
                    shareSelectedImages()
                }
                R.id.ic_move -> {
                    showMoveDialog()
                }
                R.id.ic_unlock -> {
                    unLockFiles()
                }
                else -> return false
            }
            return true
        }

        // cleanup
        override fun onDestroyActionMode(mode: ActionMode) {
            actionMode = null
            tapOpensViewer = true
            clearSelection()
        }
    }

    /**
     * Offers the albums under the Images root. Each subfolder becomes an album name, and "Main
     * Album" is added once, at the place of the first loose file, but only when the root holds at
     * least one file. Tapping a name closes the dialog, shows progress and starts moveTask. With
     * nothing selected, no dialog opens.
     */
    private fun showMoveDialog() {
        selectedPaths = ArrayList()
        for (i in images.indices) {
            if (images[i].isSelected() == 1) {
                selectedPaths.add(images[i].getImagePath()!!)
            }
        }
        if (selectedPaths.size != 0) {
            val moveImagesInAnotherBuilder = AlertDialog.Builder(this)
            moveImagesInAnotherBuilder.setTitle("Select Album to move images")
            val mainAlbum =
                File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren/Images")
            val files: Array<File>? = mainAlbum.listFiles()
            val albumNames: MutableList<String> = ArrayList()
            var mainAlbumSet = true
            if (files != null) {
                for (i in files.indices) {
                    if (files[i].isDirectory) {
                        // For example, a root holding [a.png, Trips, b.png] gives the names ["Main
                        // Album", "Trips"].
                        albumNames.add(files[i].name!!)
                    } else {
                        // Loose files in the root folder belong to the main album
                        if (mainAlbumSet) {
                            albumNames.add("Main Album")
                            mainAlbumSet = false
                        }
                    }
                }
            }
            val rvMain = RecyclerView(this)
            selectAlbumAdapter =
                SelectAlbumAdapter(albumNames, this, object : SelectAlbumAdapter.OntapListener {
                    override fun onTap(position: Int) {
                        albumDialog?.dismiss()
                        showProgress("Moving files..");
                        // The target is stored before the thread starts, because moveInBackground
                        // reads it from the field.
                        targetFolderName = albumNames[position]
                        if (targetFolderName != null) {
                            Thread(moveTask).start()
                        }
                    }
                })
            layoutManager = LinearLayoutManager(this)
            rvMain.layoutManager = layoutManager
            rvMain.addItemDecoration(
                DividerItemDecoration(
                    rvMain.context,
                    layoutManager.orientation
                )
            )
            rvMain.adapter = selectAlbumAdapter
            moveImagesInAnotherBuilder.setView(rvMain)
            albumDialog = moveImagesInAnotherBuilder.create()
            albumDialog?.show()
        }
    }

    /**
     * Removes the selected files on a background thread behind a progress dialog. With nothing
     * selected, it does nothing.
     */
    fun deleteFiles() {
        selectedPaths = ArrayList()
        for (i in images.indices) {
            if (images[i].isSelected() == 1) {
                selectedPaths.add(images[i].getImagePath()!!)
            }
        }
        if (selectedPaths.size != 0) {
            showProgress("Deleting Images ..");
            Thread(deleteTask).start()
        }
    }

    /**
     * Copies the selected files out to the camera folder in the background. With nothing selected,
     * it does nothing.
     */
    fun unLockFiles() {
        selectedPaths = ArrayList()
        for (i in images.indices) {
            if (images[i].isSelected() == 1) {
                selectedPaths.add(images[i].getImagePath()!!)
            }
        }
        if (selectedPaths.size != 0) {
            showProgress("Unlocking files");
            Thread(unlockTask).start()
        }
    }

    /**
     * Each task runs on a new plain Thread and reads selectedPaths and targetFolderName when it
     * runs.
     */
    private val unlockTask: Runnable = Runnable {
        unlockInBackground(this)
    }

    private val deleteTask = Runnable {
        deleteInBackground(this)
    }

    private val moveTask: Runnable = Runnable {
        moveInBackground(this)
    }

    /**
     * Moves each selected file into the target album with renameTo, under a new time-based .png
     * name whatever its old extension was. A file that renameTo cannot move stays where it was,
     * and any exception is logged before the loop continues. The folder parameter is this
     * activity, so folder.selectedPaths and selectedPaths are the same list.
     */
    private fun moveInBackground(folder: AllImageByFolder) {
        for (i in folder.selectedPaths.indices) {
            try {
                val calendar: Calendar = Calendar.getInstance()
                val ms: Int = calendar.get(Calendar.MILLISECOND)
                val sec: Int = calendar.get(Calendar.SECOND)
                val min: Int = calendar.get(Calendar.MINUTE)
                val hr: Int = calendar.get(Calendar.HOUR_OF_DAY)
                // The new name is built from the zero-padded time of day. For example,
                // 9:05:07.042 gives "IMG_090507042_0.png" for the first file; the index keeps the
                // files of one batch, handled within a millisecond, apart.
                val name: String = "IMG_" + String.format(Locale.US, "%02d%02d%02d%03d", hr, min, sec, ms) + "_" + i + ".png"
                if (folder.targetFolderName == "Main Album") {
                    val file = File(selectedPaths[i])
                    val fileDest = File(
                        Environment.getExternalStorageDirectory().absolutePath +
                                "/Android/data/com.bradaren/Images"
                    )
                    file.renameTo(File(fileDest, name))
                } else {
                    val file = File(selectedPaths[i])
                    val fileDest = File(
                        Environment.getExternalStorageDirectory().absolutePath +
                                "/Android/data/com.bradaren/Images/" + folder.targetFolderName
                    )
                    file.renameTo(File(fileDest, name))
                }
            } catch (e: Exception) {
                Log.e("exception", "" + e.message)
            }
        }
        // After the loop, the progress dialog is closed and the rest goes to the UI thread, where
        // the grid is reloaded from disk.
        dismissProgress()
        runOnUiThread {
            showMoveComplete(
                folder
            )
        }
    }

    /**
     * Reloads the grid, so moved files drop out of the shown folder, and then confirms with a
     * toast.
     */
    private fun showMoveComplete(folder: AllImageByFolder) {
        setResetGrid()
        Toast.makeText(folder, "Move Completed", Toast.LENGTH_LONG).show()
    }

    /**
     * Deletes each selected path. The boolean that delete returns is not checked, so the reload
     * shows whatever files remain.
     */
    private fun deleteInBackground(folder: AllImageByFolder) {
        for (j in folder.selectedPaths.indices) {
            try {
                val file = File(folder.selectedPaths[j])
                file.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        dismissProgress()
        runOnUiThread {
            showDeleteComplete(
                folder
            )
        }
    }

    /**
     * Reloads the grid to show what is left after deleting, then shows a toast.
     */
    private fun showDeleteComplete(folder: AllImageByFolder) {
        setResetGrid()
        Toast.makeText(folder, "Delete complete", Toast.LENGTH_LONG).show()
    }

    /**
     * Copies each selected file into DCIM/Camera, creating that folder if it is missing. Only
     * after a successful copy is the source removed: first through
     * AppUtils.deleteViaContentProvider, then directly if the file still exists. Sources that are
     * missing and copies that fail are skipped, so those files stay in the folder.
     */
    private fun unlockInBackground(folder: AllImageByFolder) {
        val desFile =
            File(Environment.getExternalStorageDirectory().absolutePath + "/DCIM/Camera")
        if (!desFile.exists()) {
            desFile.mkdirs()
        }
        for (j in folder.selectedPaths.indices) {
            val calendar: Calendar = Calendar.getInstance()
            val ms: Int = calendar.get(Calendar.MILLISECOND)
            val sec: Int = calendar.get(Calendar.SECOND)
            val min: Int = calendar.get(Calendar.MINUTE)
            val hr: Int = calendar.get(Calendar.HOUR_OF_DAY)
            // Uses the same naming as the move task; for example, 9:05:07.042 gives
            // "IMG_090507042_1.png" for the second file.
            val name: String = "IMG_" + String.format(Locale.US, "%02d%02d%02d%03d", hr, min, sec, ms) + "_" + j + ".png"
            val f = File(folder.selectedPaths[j])
            if (f.exists()) {
                val success: Boolean = AppUtils.copyFile(f, File(desFile, name))
                if (success) {
                    val pathToDelete: String = f.absolutePath
                    AppUtils.deleteViaContentProvider(folder, pathToDelete)
                    if (f.exists()) {
                        f.delete()
                    }
                }
            }
        }
        dismissProgress()
        runOnUiThread {
            showUnlockComplete(
                folder, desFile
            )
        }
    }

    /**
     * Reloads the grid, tells the user where the images went, and asks the media scanner to look
     * at the camera folder.
     */
    private fun showUnlockComplete(folder: AllImageByFolder, desFile: File) {
        setResetGrid()
        Toast.makeText(
            folder,
            "Unlock complete. Images are saved in Gallery in internal Storage",
            Toast.LENGTH_LONG
        ).show()
        folder.scanMediaFile(Uri.fromFile(desFile))
    }

    /**
     * Broadcasts a media scanner request for the given URI, which here is the camera folder rather
     * than each file. Any exception is only logged.
     */
    private fun scanMediaFile(fileUri: Uri) {
        try {
            val scanFileIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            scanFileIntent.data = fileUri
            sendBroadcast(scanFileIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
