/*
 * loadVideos lists the Videos folder on a background AsyncTask, gathering each path and a
 * thumbnail in matching order. onPostExecute replaces videoPaths with those paths before
 * showVideos builds a new adapter, so positions from the adapter index the same list. Delete and
 * unlock in the options dialog, and setVideos from VideoInterface, each reload the whole grid.
 * Cells are half the screen width, in two columns.
 */
package com.bradaren.fragments

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bradaren.R
import com.bradaren.activities.PlayVideo
import com.bradaren.adapters.VideoAlumbAdapter
import com.bradaren.interfaces.SupportInterface
import com.bradaren.interfaces.VideoInterface
import com.bradaren.utils.AppUtils
import java.io.File

/**
 * Grid of the locked videos in Videos/ (stored as "<name>-<extension>"), each with a frame of it
 * as its thumbnail. A tap plays the video, a long press offers delete and unlock.
 */
class VideoFragment : Fragment(), VideoInterface {
    /**
     * Replaced as a whole on each load and never edited in place; tap and long-press positions
     * index into it.
     */
    private var videoPaths: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SupportInterface(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.videoFragmentRcView).layoutManager = GridLayoutManager(requireActivity(), 2)
        loadVideos()
    }

    private fun loadVideos() {
        object : AsyncTask<Void?, Void?, List<Bitmap>>() {
            /**
             * Filled on the background thread and read only in onPostExecute, after doInBackground
             * has returned.
             */
            private val paths = ArrayList<String>()

            override fun doInBackground(vararg voids: Void?): List<Bitmap> {
                val bitmaps = ArrayList<Bitmap>()
                // listFiles gives null when the folder is missing or cannot be read, and the grid
                // is then shown empty.
                val files = File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren/Videos").listFiles()
                if (files != null) {
                    for (file in files) {
                        paths.add(file.absolutePath)
                        // A placeholder stands in where no frame can be taken from the file
                        bitmaps.add(ThumbnailUtils.createVideoThumbnail(file.absolutePath, MediaStore.Images.Thumbnails.MINI_KIND)
                            ?: BitmapFactory.decodeResource(resources, R.drawable.image_placeholder))
                    }
                }
                return bitmaps
            }

            override fun onPostExecute(bitmaps: List<Bitmap>) {
                // Swapped in on the main thread just before the adapter is built, so paths and
                // bitmaps line up.
                videoPaths = paths
                showVideos(bitmaps)
            }
        }.execute()
    }

    private fun showVideos(bitmaps: List<Bitmap>) {
        // Two columns of half the width each, e.g. a 1080 px wide screen gives 540 px cells.
        val size = resources.displayMetrics.widthPixels / 2
        val adapter = VideoAlumbAdapter(videoPaths, bitmaps, requireContext(), size, object : VideoAlumbAdapter.OnTapListener {
            override fun onTap(position: Int) {
                // The flag is lowered before the player starts, as it is for in-app pickers.
                AppUtils.setFlag(false)
                val intent = Intent(activity, PlayVideo::class.java)
                intent.putExtra("path", videoPaths[position])
                startActivity(intent)
            }

            override fun onItemLongClick(position: Int) {
                showOptionsDialog(position)
            }
        })
        // If the fragment's view is gone by the time loading ends, the result is dropped.
        view?.findViewById<RecyclerView>(R.id.videoFragmentRcView)?.adapter = adapter
    }

    private fun showOptionsDialog(position: Int) {
        val items = arrayOf<CharSequence>("Delete File", "Unlock File")
        AlertDialog.Builder(requireActivity()).setTitle("Select Option").setItems(items) { dialog, which ->
            val file = File(videoPaths[position])
            if (which == 0) {
                file.delete()
            } else {
                val dir = File(Environment.getExternalStorageDirectory().absolutePath + "/DCIM/Camera")
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                // "clip-mp4" is unlocked as "clip.mp4"
                val name = file.name.substring(0, file.name.lastIndexOf("-")) + "." + file.name.substring(file.name.lastIndexOf("-") + 1)
                // Only the last hyphen becomes a dot, so "my-clip-mp4" becomes "my-clip.mp4"; the
                // file then moves into DCIM/Camera under that name.
                file.renameTo(File(dir, name))
                Toast.makeText(activity, "Unlock complete. Video is saved in DCIM/Camera in Internal Storage", Toast.LENGTH_LONG).show()
            }
            // Reloading after either choice drops the deleted or moved file from both the grid and
            // videoPaths.
            loadVideos()
        }.show()
    }

    /**
     * Called through VideoInterface when the locked videos change elsewhere; it reloads the grid.
     */
    override fun setVideos() {
        loadVideos()
    }
}
