/*
 * Shows a ranking list in a RecyclerView that mixes player rows with banner-ad rows.
 * getItemViewType treats any entry whose id is "ads" as an ad row and every other entry as a
 * player row, and onCreateViewHolder and onBindViewHolder branch on that type. setItemArray must
 * be called before the adapter is queried, because every callback reads the lateinit list.
 * setAdBanner builds a single AdView that every ad row shares, moving it into whichever ad row was
 * bound last.
 */
package com.sollemex.puzzlegame.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.model.Ranking
import kotlinx.android.synthetic.main.banner_ad_container.view.*
import kotlinx.android.synthetic.main.item_ranking.view.*

class RankingAdapter(val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Player rows and ad placeholder entries share this list, so adapter positions index straight
    // into it.
    lateinit var items: ArrayList<Ranking>

    // View-type keys returned by getItemViewType: 0 marks a player row and 1 marks an ad row.
    private var ITEM_VIEW_TYPE: Int = 0
    private val AD_VIEW_TYPE: Int = 1

    // Shared by all ad rows and null until setAdBanner runs.
    private var adView: AdView? = null

    class ViewHolder(itemsView: View) : RecyclerView.ViewHolder(itemsView) {

        private val colors = intArrayOf(
            R.color.nude,
            R.color.pink
        )

        /**
         * Fills the rank, name and win texts, shows a medal image for the top three, loads the
         * avatar through Glide and tints the row by its position.
         */
        fun bind(data: Ranking, position: Int) {
            itemView.mTvNumber.text = data.ranking
            itemView.mTvName.text = data.name
            itemView.mTvWin.text = data.win

            // The ranking text is parsed as an Int, so a ranking that is not numeric makes toInt
            // throw NumberFormatException.
            val img = setNumberRanking(data.ranking.toInt())
            if (img != 0) {
                itemView.img_Number.setImageResource(img)
                itemView.img_Number.visibility = View.VISIBLE
                itemView.mTvNumber.visibility = View.GONE
            } else {
                // INVISIBLE keeps the image's layout space, so numbered rows line up with medal
                // rows.
                itemView.img_Number.visibility = View.INVISIBLE
                itemView.mTvNumber.visibility = View.VISIBLE
            }

            Glide.with(itemView.context).load(data.image)
                .placeholder(R.mipmap.img_default).into(itemView.findViewById<ImageView>(R.id.img_user));


            // Alternate row background by position
            val index = position % colors.size
            // With two colors, position 0 is nude, 1 is pink and 2 is nude again.
            itemView.setBackgroundResource(colors[index])

        }

        /**
         * Returns a medal mipmap for ranks 1 to 3 and 0 for any other rank, which bind reads as
         * "no medal".
         */
        private fun setNumberRanking(rank: Int): Int {
            when (rank) {
                1 -> {
                    return R.mipmap.ic_rank_number_one
                }
                2 -> {
                    return R.mipmap.ic_rank_number_two
                }
                3 -> {
                    return R.mipmap.ic_rank_number_three
                }
            }
            return 0
        }
    }

    class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * A View can have only one parent, so the banner is first removed from the card that held
         * it before it is added here.
         */
        fun bind(adView: AdView) {
            // Clear any previous banner from the card.
            if (itemView.ad_card_view.childCount > 0) {
                itemView.ad_card_view.removeAllViews()
            }

            // Detach the AdView from its current parent, if any.
            if (adView.parent != null) {
                (adView.parent as ViewGroup).removeView(adView)
            }

            // Add the banner ad to the ad view.
            itemView.ad_card_view.addView(adView)
        }
    }

    // Each call creates a new AdView and drops the old reference, and ad rows bound earlier keep
    // the old view.
    fun setAdBanner() {
        adView = AdView(mContext);
        adView!!.setAdSize(AdSize.BANNER);
        adView!!.adUnitId = mContext.getString(R.string.ad_id_banner);
        val adRequest = AdRequest.Builder().build();
        adView!!.loadAd(adRequest);
    }

    // An ad row stays empty when setAdBanner has not run.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ITEM_VIEW_TYPE -> { // fetch a regular RankingItem from data array and bind it to holder
                (holder as ViewHolder).bind(items[position], position)
            }
            else -> { // bind the shared banner AdView to the ad holder
                val adViewHolder = holder as AdViewHolder
                if (adView != null) {
                    adViewHolder.bind(adView!!)
                }
            }
        }

    }

    // Stores the caller's list by reference rather than copying it.
    fun setItemArray(items: ArrayList<Ranking>) {
        this.items = items;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than ITEM_VIEW_TYPE gets the ad container layout.
        return when (viewType) {
            ITEM_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ranking, parent, false)
                ViewHolder(view);
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.banner_ad_container, parent, false)
                AdViewHolder(view);
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // For example, an entry with id "ads" returns 1 and any other id returns 0.
        return if (items[position].id == "ads") AD_VIEW_TYPE else ITEM_VIEW_TYPE
    }

    override fun getItemCount(): Int = items.size
}
