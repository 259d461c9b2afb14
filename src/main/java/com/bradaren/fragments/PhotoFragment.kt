/*
 * Shows the folders under an Images directory on external storage as a grid of albums, and lets
 * the user open, rename, delete or inspect each one. A background AlbumLoader scans that directory
 * into a list of maps keyed by "dir_name" and "any_image_path". Its onPostExecute then swaps the
 * list into albums and builds a PhotoAlumbAdapter over it. Tapping an album starts
 * AllImageByFolder with the folder's path and name. A long press opens an options dialog whose
 * rename and delete handlers change files on disk and then rescan.
 */
package com.bradaren.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bradaren.R
import com.bradaren.activities.AllImageByFolder
import com.bradaren.activities.MainActivity
import com.bradaren.adapters.PhotoAlumbAdapter
import com.bradaren.interfaces.AllImagePath
import com.bradaren.interfaces.SupportInterface
import com.bradaren.utils.AppUtils
import java.io.File
import java.util.Locale

class PhotoFragment : Fragment(), AllImagePath {
    private var rootView: View? = null
    /**
     * Pixel width of one grid cell. It is set in AlbumLoader.onPreExecute, before setUpAlbumList
     * passes it to the adapter.
     */
    private var columnWidth = 0
    /**
     * Each entry maps "dir_name" to a folder name and "any_image_path" to a cover file path.
     * Adapter positions index this list, so it must hold the same entries the adapter was built
     * with.
     */
    private var albums: MutableList<HashMap<String, String>> = ArrayList()
    private var orientation = 0
    private lateinit var activity: MainActivity
    /**
     * Depth-first delete: children go first because File.delete removes a directory only once it
     * is empty.
     */
    private fun deleteRecursively(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory) {
            for (child in fileOrDirectory.listFiles()!!) deleteRecursively(child)
        }
        fileOrDirectory.delete()
    }

    /**
     * Sums file lengths in bytes over the whole tree. A plain file returns its own length, and a
     * directory holding files of 1024 and 2048 bytes gives 3072.
     */
    private fun calculateSize(f: File): Long {
        var size: Long = 0
        if (f.isDirectory) {
            val flist = f.listFiles()!!
            for (i in flist.indices) {
                size += calculateSize(flist[i])
            }
        } else {
            size = f.length()
        }
        return size
    }

    /**
     * Builds a fresh adapter over the current albums list on each call and attaches it to the
     * RecyclerView, so the fragment's view must already exist. It runs after each scan, or
     * directly when albums was already filled.
     */
    private fun setUpAlbumList() {
        photoAlumbAdapter = PhotoAlumbAdapter(albums, requireContext(), columnWidth, object : PhotoAlumbAdapter.OnTapListener {
            override fun onTap(position: Int) {
                AppUtils.setFlag(false)
                val intent = Intent(activity, AllImageByFolder::class.java)
                intent.putExtra("folder_path", Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren/Images/" + albums[position]!!["dir_name"])
                intent.putExtra("folder_name", albums[position]!!["dir_name"])
                // Request code 999 is the one onActivityResult checks for a refresh.
                startActivityForResult(intent, 999)
            }

            override fun onItemLongClick(position: Int) {
                showOptionsDialog(position)
            }
        })
        val rcView = requireView().findViewById<RecyclerView>(R.id.photoFragmentRcView)
        rcView.adapter = photoAlumbAdapter
    }

    private fun confirmDeleteAlbum(position: Int) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage("Do You want to delete this Album ?")
                .setNegativeButton("No") { dialogInterface: DialogInterface?, i: Int -> onDeleteCancelled(dialogInterface, i) }.setPositiveButton("Yes") { dialogInterface: DialogInterface, i: Int ->
                    if (albums[position]!!["dir_name"] == "Main Album") {
                        // The main album has no folder of its own: its images are the loose files
                        // in the Images root. So only those files are deleted, and subfolders,
                        // which are other albums, stay.
                        val files = File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren/Images").listFiles()
                        for (file in files!!) {
                            if (!file.isDirectory) {
                                file.delete()
                            }
                        }
                    } else {
                        // Any other album is its own folder under the root, removed together with
                        // everything inside it.
                        val dir = File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren/Images/" + albums[position]!!["dir_name"])
                        if (dir.exists()) {
                            deleteRecursively(dir)
                        }
                    }
                    // Rescan so that albums and the grid match what is now on disk.
                    loadAlbums()
                }
                .show()
    }

    private fun showAlbumDetails(position: Int) {
        val dir = File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren/Images/" + albums[position]!!["dir_name"])
        if (albums[position]!!["dir_name"] != "Main Album") {
            // Size is the byte total from calculateSize divided by 1024 with two decimals, so 3072
            // bytes shows "3.00 Kb". The file count covers only the folder's direct entries.
            AlertDialog.Builder(activity).setTitle(dir.name)
                    .setMessage("Path : " + dir.absolutePath + " Size : " + String.format(Locale.US, "%.2f", calculateSize(dir) / 1024.0) + " Kb Files : " + dir.listFiles()!!.size)
                    .show()
        } else {
            Toast.makeText(activity, "Try Another Album", Toast.LENGTH_LONG).show()
        }
    }

    private fun showOptionsDialog(position: Int) {
        val options = arrayOf<CharSequence>("Rename Album", "Delete Album", "Detail")
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Select Option")
        // The item index follows the order of options: 0 renames, 1 deletes, 2 shows details.
        builder.setItems(options) { dialogInterface: DialogInterface?, item: Int ->
            when (item) {
                0 -> renameAlbum(position)
                1 -> confirmDeleteAlbum(position)
                2 -> showAlbumDetails(position)
            }
        }
        builder.show()
    }

    private fun renameAlbum(position: Int) {
        val input = EditText(activity)
        input.hint = "Rename Album"
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Enter New Name").setPositiveButton("Ok") { dialog: DialogInterface?, which: Int ->
            if (input.text.toString().length != 0) {
                // Renaming the main album moves each loose root file into a folder with the
                // entered name, creating that folder if needed. Subdirectories are not moved.
                if (albums[position]!!["dir_name"] == "Main Album") {
                    val imageList = File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren/Images").listFiles()
                    for (file in imageList!!) {
                        val folderDir = File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren/Images/" + input.text)
                        if (!folderDir.exists()) {
                            folderDir.mkdirs()
                        }
                        if (!file.isDirectory) {
                            file.renameTo(File(folderDir, file.name))
                        }
                    }
                } else {
                    val dir = File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren/Images/" + albums[position]!!["dir_name"])
                    // Any other album has its folder renamed in place within the Images root.
                    dir.renameTo(File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren/Images", input.text.toString()))
                }
                // Rescans after either branch. Empty input skips everything, and the dialog simply
                // closes.
                loadAlbums()
            }
        }.setNegativeButton("Cancel") { dialogInterface: DialogInterface?, i: Int -> onRenameCancelled(dialogInterface, i) }.setView(input).show()
    }

    /**
     * Both cancel handlers do nothing beyond letting the dialog close.
     */
    private fun onDeleteCancelled(dialogInterface: DialogInterface?, i: Int) {}
    private fun onRenameCancelled(dialogInterface: DialogInterface?, i: Int) {}
    lateinit var layoutManager: LinearLayoutManager
    lateinit var photoAlumbAdapter: PhotoAlumbAdapter

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            // Acts only when both the request and result codes are 999 and the returned intent
            // carries "refresh" set to "yes". It then calls setAllImage on a new SupportInterface.
            if (requestCode == 999 && resultCode == 999) {
                if (data.getStringExtra("refresh") == "yes") {
                    SupportInterface().setAllImage()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passes this fragment, an AllImagePath, to SupportInterface. The cast below requires the
        // host to be a MainActivity; any other host throws ClassCastException here.
        SupportInterface(this)
        activity = requireActivity() as MainActivity
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_photo, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        orientation = requireActivity().resources.configuration.orientation
        requireView().findViewById<RecyclerView>(R.id.photoFragmentRcView).setHasFixedSize(true)
        // Two columns in portrait and three otherwise, matching the divisor that AlbumLoader uses
        // for columnWidth.
        layoutManager = GridLayoutManager(requireActivity(), if (orientation == Configuration.ORIENTATION_PORTRAIT) 2 else 3)
        requireView().findViewById<RecyclerView>(R.id.photoFragmentRcView).layoutManager = layoutManager
        // albums belongs to the fragment instance, not the view, so a recreated view reuses it
        // without rescanning. An empty list, including one left by a scan that found nothing,
        // triggers a new scan.
        if (albums.isNotEmpty()) {
            setUpAlbumList()
        } else {
            loadAlbums()
        }
    }

    private fun loadAlbums() {
        // Each call creates a new loader, because an AsyncTask instance can execute only once.
        AlbumLoader().execute()
    }

    private inner class AlbumLoader : AsyncTask<Void?, Void?, Void?>() {
        // The scan fills its own list; albums, which the shown adapter and its taps index, is
        // pointed at it only in onPostExecute.
        private val scanned: MutableList<HashMap<String, String>> = ArrayList()
        override fun onPreExecute() {
            super.onPreExecute()
            // Reads the display width on the main thread before the scan starts. A width of 1080
            // in portrait gives 540, and 1920 in landscape gives 640.
            val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val metrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(metrics)
            columnWidth = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                metrics.widthPixels / 2
            } else {
                metrics.widthPixels / 3
            }
        }

        override fun doInBackground(vararg voids: Void?): Void? {
            val file = File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren/Images")
            // listFiles returns null when the root is missing or unreadable, which leaves scanned
            // empty. Entry order is not guaranteed, so album order and which loose file becomes
            // the main cover can vary.
            val flist = file.listFiles()
            var findMainImagePath = true
            if (flist != null) {
                for (f in flist) {
                    if (f.isDirectory) {
                        val map = HashMap<String, String>()
                        map["dir_name"] = f.name
                        val mList = f.listFiles()
                        // A folder's cover is its first listed entry, and an empty folder gets an
                        // empty path. For example, Trips holding x.jpg yields dir_name Trips with
                        // x.jpg's absolute path.
                        if (mList != null && mList.size > 0) {
                            map["any_image_path"] = mList[0].absolutePath
                        } else {
                            map["any_image_path"] = ""
                        }
                        scanned.add(map)
                    } else {
                        // Loose files in the root form the main album; the first one is its cover
                        if (findMainImagePath) {
                            val map = HashMap<String, String>()
                            map["dir_name"] = "Main Album"
                            map["any_image_path"] = f.absolutePath
                            findMainImagePath = false
                            scanned.add(map)
                        }
                    }
                }
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            // Runs on the main thread, so the swap and the adapter rebuild happen together. The
            // old list is replaced rather than cleared.
            albums = scanned
            setUpAlbumList()
        }
    }

    /**
     * AllImagePath callback: rescans the Images root and rebuilds the grid.
     */
    override fun setAllImage() {
        loadAlbums()
    }
}
