/*
 * Shows video thumbnails as a grid of square cells. Each video_grid_item row gets its ImageView
 * sized size by size pixels and filled with the bitmap at the same index. Taps and long presses go
 * to the OnTapListener as the row's position. The row count comes from paths while the images come
 * from bitmaps, so the two lists must line up by index, and bitmaps must be at least as long as
 * paths.
 */
package com.bradaren.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bradaren.R

class VideoAlumbAdapter(private val paths: List<String>, private val bitmaps: List<Bitmap>, private val context: Context, private val size: Int, private val onTapListener: OnTapListener) : RecyclerView.Adapter<VideoAlumbAdapter.ViewHolder>() {


    interface OnTapListener {
        fun onTap(position: Int);
        fun onItemLongClick(position: Int);
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<ImageView>(R.id.video_view).layoutParams.width = size
        holder.itemView.findViewById<ImageView>(R.id.video_view).layoutParams.height = size

        holder.itemView.setOnClickListener {
            onTapListener.onTap(position)
        }
        holder.itemView.setOnLongClickListener {
            onTapListener.onItemLongClick(position);
            // Returning true marks the long press as consumed, so no ordinary click follows it.
            true;
        }

        holder.itemView.findViewById<ImageView>(R.id.video_view).setImageBitmap(bitmaps[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.video_grid_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = paths.size


}
