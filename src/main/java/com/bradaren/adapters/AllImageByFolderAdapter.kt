/*
 * Shows a grid of square image thumbnails, one for each ImageModel in the list. Each image path is
 * loaded through the shared Universal Image Loader singleton, which shows a placeholder while
 * loading and caches the result in memory and on disk. Every cell is resized to the given size
 * when bound. Entries whose isSelected equals 1 are drawn with an overlay and a check mark. Taps
 * and long presses only report the bound position to OntapListener, so the caller has to change
 * the selection and then refresh the list.
 */
package com.bradaren.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.bradaren.R
import com.bradaren.utils.ImageModel

class AllImageByFolderAdapter(
    private var list: List<ImageModel>,
    private val context: Context,
    private val size: Int,
    private val listener: OntapListener
) : RecyclerView.Adapter<AllImageByFolderAdapter.ViewHolder>() {

    private val imageLoader = ImageLoader.getInstance()
    /**
     * Built once in init and shared by every displayImage call this adapter makes.
     */
    private val displayOptions: DisplayImageOptions


    init {

        // The loader has to be initialized before onBindViewHolder calls displayImage, and the
        // same singleton is also initialized by the other adapters here.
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
            .inflate(R.layout.all_image_by_folder_list_item, parent, false)
        return ViewHolder(alertApplicationsView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The image and the overlay both get width and height equal to size, so each cell is a
        // square and the overlay covers exactly the image. For example, a size of 270 gives a
        // 270×270 cell.
        holder.itemView.findViewById<ImageView>(R.id.item_image_view)!!.layoutParams.width =
            size
        holder.itemView.findViewById<ImageView>(R.id.item_image_view)!!.layoutParams.height =
            size
        holder.itemView.findViewById<View>(R.id.view_alpha)!!.layoutParams.width = size
        holder.itemView.findViewById<View>(R.id.view_alpha)!!.layoutParams.height = size


        // Selected items get a dimmed overlay and a check mark
        if (list[position].isSelected == 1) {
            holder.itemView.findViewById<View>(R.id.view_alpha)!!.alpha = 0.5f
            (holder.itemView as FrameLayout).foreground =
                context.resources.getDrawable(R.drawable.ic_done_white)
        } else {
            // Holders are recycled, so this branch has to clear the overlay and the check mark.
            // Without it, an unselected item could show the previous item's selection.
            holder.itemView.findViewById<View>(R.id.view_alpha)!!.alpha = 0.0f
            (holder.itemView as FrameLayout).foreground = null
        }

        imageLoader.displayImage(
            "file://" + list[position].imagePath,
            holder.itemView.findViewById<ImageView>(R.id.item_image_view), displayOptions
        )

        // The listener gets the position that was captured when this holder was last bound.
        holder.itemView.setOnClickListener { v ->
            listener.onTap(position)
        }

        holder.itemView.setOnLongClickListener { v ->
            listener.onItemLongClick(position)
            // Returning true consumes the long press, so a click is not also delivered for it.
            true
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    interface OntapListener {
        fun onItemLongClick(position: Int)
        fun onTap(position: Int)
    }


    fun disPlayToggle(position: Int) {

    }


}
