/*
 * Lists document files by path, showing each file's name and an icon for its type. The type comes
 * from a marker such as "-pdf" or "-xls" found anywhere in the path string, not from a real file
 * extension. Taps and long presses pass the bound position to OntapListener.
 */
package com.bradaren.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bradaren.R
import java.io.File

class DocumentAdapter(
    private val list: List<String>,
    private val context: Context,
    private var onItemClick: OntapListener
) : RecyclerView.Adapter<DocumentAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val alertApplicationsView = LayoutInflater.from(context)
            .inflate(R.layout.list_item, parent, false)

        return ViewHolder(alertApplicationsView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // File is used only to get the last path segment. The display name is cut at the last
        // hyphen, so "/docs/report-pdf" shows "report". Every name must contain a hyphen, because
        // otherwise lastIndexOf returns -1 and substring(0, -1) throws.
        val file = File(list[position])
        // Display name is the file name without its "-type" suffix
        (holder.itemView.findViewById<TextView>(R.id.name))!!.text = file.name.substring(0, file.name.lastIndexOf("-"))

        // The checks run in this order and the first match wins. Because contains matches anywhere
        // in the path, "-docx" also gets the docs icon. If no marker matches, no background is set
        // here.
        if (list[position].contains("-pdf")) {

            (holder.itemView.findViewById<ImageView>(R.id.image_list_item))!!.setBackgroundResource(
                R.drawable.pdf
            )

        } else if (list[position].contains("-ppt")) {

            (holder.itemView.findViewById<ImageView>(R.id.image_list_item)).setBackgroundResource(
                R.drawable.ppt
            )

        } else if (list[position].contains("-doc")) {

            (holder.itemView.findViewById<ImageView>(R.id.image_list_item))!!.setBackgroundResource(
                R.drawable.docs
            )
        } else if (list[position].contains("-txt")) {

            (holder.itemView.findViewById<ImageView>(R.id.image_list_item))!!.setBackgroundResource(
                R.drawable.txt
            )
        } else if (list[position].contains("-xls")) {

            (holder.itemView.findViewById<ImageView>(R.id.image_list_item))!!.setBackgroundResource(
                R.drawable.xls
            )
        }


        holder.itemView.setOnClickListener { v ->
            onItemClick.onTap(position)
        }

        holder.itemView.setOnLongClickListener { v ->
            onItemClick.onItemLongclick(position)
            // Returning true consumes the long press, so onTap is not also fired.
            true
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Both callbacks receive the adapter position captured at bind time.
     */
    interface OntapListener {
        fun onItemLongclick(position: Int)
        fun onTap(position: Int)
    }
}
