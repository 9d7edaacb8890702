/*
 * Lists past game results in a RecyclerView, one row per History entry showing its date, score,
 * game, group and image. The list is lateinit, so setItemArray must run before the RecyclerView
 * asks for the item count.
 */
package com.sollemex.puzzlegame.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.model.History

import java.util.ArrayList

class HistoryAdapter : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    class ViewHolder(itemsView: View) :
        RecyclerView.ViewHolder(itemsView) {

        /**
         * Each bind looks the views up again with findViewById; image must be a drawable resource
         * id, since it is passed to setImageResource.
         */
        fun bind(data: History) {
            itemView.findViewById<TextView>(R.id.mTvDate).setText(data.date)
            itemView.findViewById<TextView>(R.id.mTvScore).setText(data.score)
            itemView.findViewById<TextView>(R.id.mTvGameType).setText(data.game)
            itemView.findViewById<TextView>(R.id.mTvGameGroup).setText(data.gameGroup)
            itemView.findViewById<ImageView>(R.id.img_game).setImageResource(data.image)
        }
    }

    lateinit var items: ArrayList<History>

    /**
     * Keeps the list by reference without notifying the RecyclerView of the change.
     */
    fun setItemArray(items: ArrayList<History>) {
        this.items = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(
            parent.context
        ).inflate(
            R.layout.item_histosy, parent, false
        )
        return ViewHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val history = items[position]
        holder.bind(history)
    }
}
