/*
 * Shows a list of image strings as circular thumbnails and reports which one the user taps. Each
 * string is given to Glide as the load source, shown through GlideCircleTransform with a default
 * placeholder, and passed back unchanged to the OnClickListener when its row is tapped. The
 * listener is lateinit, so setOnItemClickListener must be called before the first row binds, or
 * reading it throws UninitializedPropertyAccessException.
 */
package com.sollemex.puzzlegame.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.utils.GlideCircleTransform
import com.sollemex.puzzlegame.utils.Utils
import kotlinx.android.synthetic.main.item_img_profile.view.*

class SelectImageProfileAdapter(val context: Context, val items: ArrayList<String>) : RecyclerView.Adapter<SelectImageProfileAdapter.ViewHolder>() {
    lateinit var listener: OnClickListener

    class ViewHolder(itemsView: View) : RecyclerView.ViewHolder(itemsView) {
        fun bind(context: Context, string: String, listener: OnClickListener) {
            Utils.Loge("bind : $string");

            // The placeholder shows while Glide loads the string and is then replaced by the
            // circle-transformed image.
            Glide.with(context).load(string)
                .placeholder(R.mipmap.img_default)
                .transform(GlideCircleTransform(context))
                .into(itemView.img_profile);

            // The tap returns the exact string given to this row, so callers can match it against
            // their items list.
            itemView.setOnClickListener {
                listener.onClick(string)
            }
        }
    }

    interface OnClickListener {
        fun onClick(image: String)
    }

    fun setOnItemClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Reads the lateinit listener on every bind, so setOnItemClickListener must be called
        // first.
        holder.bind(context, items[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_img_profile, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size
}
