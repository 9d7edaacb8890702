/*
 * Feeds game categories to a carousel, loading each category image with Glide and reporting taps
 * with the position and category. Items come from the CarouselAdapter base and are cast to
 * GameType.GameCategory when bound or tapped, so every item must be of that type.
 */
package com.sollemex.puzzlegame.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.carouselview.CarouselAdapter
import com.sollemex.puzzlegame.model.GameType

class GameTypeAdapter(val context: Context) : CarouselAdapter() {

    var onClick: OnClick? = null

    fun setOnClickListener(onClick: OnClick) {
        this.onClick = onClick
    }

    interface OnClick {
        fun click(position: Int, gameType: GameType.GameCategory)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselViewHolder {
        val view = LayoutInflater.from(
            parent.context
        ).inflate(
            R.layout.item_game_type, parent, false
        )
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: CarouselViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is ItemViewHolder) {
            val gameType = items[position] as GameType.GameCategory
            Glide.with(context).load(gameType.image).into(holder.image)
        }
    }

    inner class ItemViewHolder(itemView: View) : CarouselViewHolder(itemView) {
        var image: ImageView = itemView.findViewById(R.id.image)

        init {
            // The listener is set once per holder and reads adapterPosition at tap time, so a
            // recycled holder reports its current item; while onClick is null, taps do nothing.
            image.setOnClickListener {
                onClick?.let {
                    it.click(adapterPosition, items[adapterPosition] as GameType.GameCategory)
                }
            }
        }
    }
}
