/*
 * Shows the image of one game category, picked from listGame by pos. onCreate logs each category
 * name, and once the view exists onActivityCreated loads the chosen image into it with Glide.
 */
package com.sollemex.puzzlegame.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.model.GameType
import com.sollemex.puzzlegame.utils.Utils

class MenuGameFragment(
    var pos: Int,
    var scale: Float,
    var listGame: ArrayList<GameType.GameCategory>
) : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        for (i in 0 until listGame.size){
            Utils.Loge("listGame : " + listGame[i].name)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // No view is inflated when there is no container to hold it.
        return if (container == null) {
            null
        } else inflater.inflate(R.layout.item_game_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // pos must be a valid index into listGame, or this line and the image load below throw.
        Utils.Loge("onViewCreated : " + listGame[pos].name)
        // Glide loads the image tied to the host activity and does nothing if the fragment is not
        // attached.
        activity?.let { Glide.with(it).load(listGame[pos].image).into(requireView().findViewById<ImageView>(R.id.image)) }
        super.onActivityCreated(savedInstanceState)
    }

}
