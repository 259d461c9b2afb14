/*
 * Shows photo albums as a grid. Each entry map supplies "any_image_path" for the cover thumbnail
 * and "dir_name" for the label. Covers load through the shared Universal Image Loader with a
 * placeholder and with memory and disk caching. Cells are squares of the given size. Taps and long
 * presses pass the position to OnTapListener.
 */
package com.bradaren.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.bradaren.R

class PhotoAlumbAdapter(
    private val list: List<HashMap<String, String>>,
    private val context: Context,
    private val size: Int,
    private val onItemClick: OnTapListener
) : RecyclerView.Adapter<PhotoAlumbAdapter.ViewHolder>() {

    private val imageLoader = ImageLoader.getInstance()
    /**
     * Built once in init and reused for every cover load.
     */
    private val displayOptions: DisplayImageOptions


    init {

        // The singleton must be initialized before onBindViewHolder calls displayImage.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context))
        displayOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.image_placeholder)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val alertApplicationsView = LayoutInflater.from(context)
            .inflate(R.layout.photo_grid_item, parent, false)
        return ViewHolder(alertApplicationsView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Only the image is resized, to size×size. The name label keeps its layout size from the
        // XML.
        holder.itemView.findViewById<ImageView>(R.id.image_view)!!.layoutParams.width = size
        holder.itemView.findViewById<ImageView>(R.id.image_view)!!.layoutParams.height = size

        imageLoader.displayImage(
            "file://" + list[position]["any_image_path"],
            holder.itemView.findViewById<ImageView>(R.id.image_view),
            displayOptions
        )
        (holder.itemView.findViewById<TextView>(R.id.txt_alm_name))!!.text =
            list[position]["dir_name"]

        holder.itemView.setOnClickListener { v ->
            onItemClick.onTap(position)
        }

        holder.itemView.setOnLongClickListener { v ->
            onItemClick.onItemLongClick(position)
            // Returning true consumes the long press, so onTap is not fired as well.
            true
        }


    }

    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * Positions are the ones captured at bind time and index into the same list.
     */
    interface OnTapListener {
        fun onTap(position: Int)
        fun onItemLongClick(position: Int)
    }
}
