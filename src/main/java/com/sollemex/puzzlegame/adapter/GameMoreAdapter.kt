/*
 * Shows game categories in a RecyclerView, each row an image loaded by Glide, and reports the
 * tapped row's category to a listener. Both items and listener are lateinit, so setArrayItem and
 * setOnItemClickListener must be called before the RecyclerView counts or binds rows, or an
 * UninitializedPropertyAccessException is thrown.
 */
package com.sollemex.puzzlegame.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.model.GameType

import java.util.ArrayList

class GameMoreAdapter : RecyclerView.Adapter<GameMoreAdapter.ViewHolder>() {

    lateinit var items: ArrayList<GameType.GameCategory>

    class ViewHolder(itemsView: View) :
        RecyclerView.ViewHolder(itemsView) {

        // A fresh click listener is set on every bind, so a recycled row reports the category it
        // currently shows.
        fun bind(
            data: GameType.GameCategory,
            listener: OnClickListener
        ) {
            Glide.with(itemView.context)
                .load(data.image)
                .into(itemView.findViewById<ImageView>(R.id.image))
            itemView.setOnClickListener {
                listener.onClick(data)
            }
        }
    }

    lateinit var listener: OnClickListener

    interface OnClickListener {
        fun onClick(item: GameType.GameCategory)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(
            parent.context
        ).inflate(
            R.layout.item_game_menu, parent, false
        )
        return ViewHolder(view)
    }

    /**
     * Stores the list by reference without notifying the adapter; changes appear only after the
     * RecyclerView rebinds.
     */
    fun setArrayItem(array: ArrayList<GameType.GameCategory>) {
        items = array
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = items[position]
        holder.bind(category, listener)
    }

    fun setOnItemClickListener(listener: OnClickListener) {
        this.listener = listener
    }
}
