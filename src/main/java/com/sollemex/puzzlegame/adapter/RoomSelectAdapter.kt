/*
 * Lists fight rooms from RoomFight.Data entries. Each row shows the room id, game type, group,
 * name and match status, loads a profile image through Glide, and reports a tap on the whole row
 * by passing that row's data to an OnClickListener. The listener is optional, but rows are filled
 * only while one is set, so setOnItemClickListener should be called before the list is shown.
 */
package com.sollemex.puzzlegame.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.sollemex.puzzlegame.R
import com.sollemex.puzzlegame.model.RoomFight
import kotlinx.android.synthetic.main.item_list_room.view.*

class RoomSelectAdapter(val context: Context, val items: ArrayList<RoomFight.Data>) : RecyclerView.Adapter<RoomSelectAdapter.ViewHolder>() {
    // Null until setOnItemClickListener is called.
    var listener: OnClickListener? = null

    class ViewHolder(itemsView: View) : RecyclerView.ViewHolder(itemsView) {
        fun bind(context: Context, data: RoomFight.Data, listener: OnClickListener) {

            // For example, a room_id of 12 gives "Room : 12".
            val room = "Room : " + data.room_id
            itemView.mTvRoomIds.text = room
            itemView.mTvGame.text = data.gametype
            itemView.mTvTypeGame.text = data.gamegroup
            itemView.mTvName.text = data.name
            itemView.mTvStatus.text = data.match

            Glide.with(context).load(data.image)
                .placeholder(R.mipmap.img_default).into(itemView.img_profile);

            // The lambda captures this row's data, so a tap reports the entry bound to it most
            // recently.
            itemView.setOnClickListener {
                listener.onClick(data)
            }
        }
    }

    interface OnClickListener {
        fun onClick(items: RoomFight.Data)
    }

    fun setOnItemClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // With no listener set, bind is skipped and the row keeps whatever its views already hold.
        listener?.let { holder.bind(context, items[position], it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_room, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size
}
