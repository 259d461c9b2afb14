/*
 * Shows candidate duplicate images as grid items, each with a thumbnail, its path and a checkbox.
 * Each entry is a mutable map holding a "path" key and a "check" key with the value "yes" or "no".
 * Toggling a checkbox writes into that map, so the caller reads the selection straight from the
 * list it passed in. Thumbnails load through the shared Universal Image Loader with disk caching
 * only, and are then redrawn as height-by-height squares. Taps report the position to
 * OntapListener.
 */
package com.bradaren.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.bradaren.R

class DuplicateImageAdapter(
    private val context: Context,
    private val list: List<HashMap<String, String>>,
    private var onItemClick: OntapListener,
    private var height: Int
) : RecyclerView.Adapter<DuplicateImageAdapter.ViewHolder>() {

    private val imageLoader = ImageLoader.getInstance()
    /**
     * Assigned in init with memory caching turned off and disk caching turned on.
     */
    private val displayOptions: DisplayImageOptions


    init {

        // The singleton must be initialized before displayImage is used in onBindViewHolder.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context))
        displayOptions = DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .build()

        this.height = height
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val alertApplicationsView = LayoutInflater.from(context)
            .inflate(R.layout.grid_item_image, parent, false)
        return ViewHolder(alertApplicationsView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The listener is replaced on every bind so that it writes into the entry currently shown.
        // It is attached before isChecked is set below. When a recycled checkbox changes state,
        // the callback therefore writes the matching "yes" or "no" into the new entry, not the old
        // one.
        holder.itemView.findViewById<CheckBox>(R.id.check_box)!!
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {

                    // The list itself is read-only, but its HashMap entries are mutable, which is
                    // what carries the selection back to the caller.
                    list[position]["check"] = "yes"
                } else {
                    list[position]["check"] = "no"
                }
            }

        (holder.itemView.findViewById<TextView>(R.id.txt_path))!!.text =
            "" + list[position]["path"]
        (holder.itemView.findViewById<CheckBox>(R.id.check_box))!!.isChecked =
            list[position]["check"] == "yes"
        imageLoader.displayImage(
            "file://" + list[position]["path"],
            holder.itemView.findViewById<ImageView>(R.id.image_view),
            displayOptions,
            object : ImageLoadingListener {
                override fun onLoadingStarted(imageUri: String, view: View) {

                }

                override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {

                }

                // The loaded bitmap is redrawn as a square height×height image with filtering,
                // whatever its aspect ratio. For example, with height 200, a 400×300 image becomes
                // 200×200. This replaces the image the loader set on the view.
                override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {
                    (holder.itemView.findViewById<ImageView>(R.id.image_view))!!.setImageBitmap(
                        Bitmap.createScaledBitmap(
                            loadedImage,
                            height,
                            height,
                            true
                        )
                    )

                }

                override fun onLoadingCancelled(imageUri: String, view: View) {

                }
            })

        // Only taps are reported; this adapter handles no long press.
        holder.itemView.setOnClickListener { v ->
            onItemClick.onTap(position)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    interface OntapListener {
        fun onTap(position: Int)
    }
}
