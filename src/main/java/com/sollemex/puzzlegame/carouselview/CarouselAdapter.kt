package com.sollemex.puzzlegame.carouselview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds the models added to the carousel; subclasses create and bind the item views.
 */
abstract class CarouselAdapter : RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder>() {

    val items = ArrayList<CarouselModel>()

    override fun getItemCount() = items.size

    open class CarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
