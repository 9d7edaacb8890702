/*
 * Shows a two-column grid backed by GameMoreAdapter. newInstance is the way to build the fragment
 * with a game string in its arguments. onViewCreated sets up the recycler's layout and adapter,
 * turns off nested scrolling and clears the fling listener, then refreshes the adapter.
 */
package com.sollemex.puzzlegame.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.adapter.GameMoreAdapter
import com.sollemex.puzzlegame.base.BaseFragment
import com.sollemex.puzzlegame.model.GameType

class MoreFragment : BaseFragment() {

    val listGameType = arrayListOf<GameType>()

    companion object {
        private const val GAME_TYPE = "game_type"
        // Puts the game string in the arguments bundle, which Android keeps when it recreates the
        // fragment. A String is Serializable, so putSerializable accepts it under the GAME_TYPE
        // key.
        fun newInstance(game: String): MoreFragment {
            val args = Bundle()
            args.putSerializable(GAME_TYPE, game)
            val fragment = MoreFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is built without being given any list from this fragment.
        val more = GameMoreAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = more
        requireView().findViewById<RecyclerView>(R.id.recycler).onFlingListener = null
        // Refreshes the adapter right after it is attached so the grid shows its current contents.
        more.notifyDataSetChanged()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }


}
