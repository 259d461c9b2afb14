/*
 * Shows a list of strings in a RecyclerView, one item_select_album row for each entry with its
 * text put in itm_name. A tap on a row is passed to the OntapListener given at construction, as
 * that row's position. The list is only read here.
 */
package com.bradaren.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bradaren.R

class SelectAlbumAdapter(private val items: List<String>, private val context: Context, private var onTapListener: OntapListener) : RecyclerView.Adapter<SelectAlbumAdapter.ViewHolder>() {

    interface OntapListener {
        fun onTap(position: Int);
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val name = holder.itemView.findViewById<TextView>(R.id.itm_name)!!;
        name.setText(items.get(position));

        /**
         * Each bind replaces the click listener, so a recycled row reports the position it was
         * last bound to.
         */
        holder.itemView.setOnClickListener {
            onTapListener.onTap(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_select_album, parent, false);
        return ViewHolder(view);
    }

    override fun getItemCount(): Int = items.size;


}
