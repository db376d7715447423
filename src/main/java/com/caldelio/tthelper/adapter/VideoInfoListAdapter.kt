/*
 * Binds the saved VideoInfo list to Finish rows. updateData replaces the whole list and redraws
 * every row; each row shows the title, uniqueID, creation time and cover. Delete runs the
 * repository call on GlobalScope, off the click's own thread. The row goes away only when new data
 * arrives through updateData.
 */
package com.caldelio.tthelper.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldelio.tthelper.R
import com.caldelio.tthelper.model.VideoInfo
import com.caldelio.tthelper.repository.VideoInfoRepository
import com.squareup.picasso.Picasso
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The Finish list's rows, one a saved video; a row's delete removes it from the database, and the
 * list follows through the repository's LiveData.
 */
class VideoInfoListAdapter(private val context: Context) :
    RecyclerView.Adapter<VideoInfoListAdapter.ViewHolder>() {

    /**
     * Starts empty, so no rows show until the first updateData.
     */
    private var videoInfos: List<VideoInfo> = emptyList()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.item_video_cover)
        val title: TextView = view.findViewById(R.id.item_video_title)
        val uniqueID: TextView = view.findViewById(R.id.item_video_unique_id)
        val createTime: TextView = view.findViewById(R.id.item_video_create_time)
        val delete: Button = view.findViewById(R.id.item_video_delete)
    }

    fun updateData(list: List<VideoInfo>) {
        videoInfos = list
        // Redraws everything, since no record is kept of which items changed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = videoInfos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_info, parent, false))

    @OptIn(DelicateCoroutinesApi::class)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position stays below videoInfos.size, the count that getItemCount reports.
        val videoInfo = videoInfos[position]
        holder.title.text = videoInfo.title
        holder.uniqueID.text = videoInfo.uniqueID
        holder.createTime.text = videoInfo.createTime
        // A row without a cover shows the placeholder (Picasso takes null, but not "").
        Picasso.get().load(videoInfo.coverUrl?.takeIf { it.isNotEmpty() })
            .placeholder(R.drawable.placeholder).into(holder.cover)
        holder.delete.setOnClickListener {
            // The listener captures the videoInfo bound at this moment. A recycled holder gets a
            // new listener on its next bind, so a tap always deletes the row's current item by its
            // primary key.
            GlobalScope.launch { VideoInfoRepository.instance.deleteByVideoID(videoInfo.id) }
        }
    }
}
