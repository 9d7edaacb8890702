package com.sollemex.puzzlegame.carouselview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The list that a Carousel drives.
 */
class CarouselView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs)
