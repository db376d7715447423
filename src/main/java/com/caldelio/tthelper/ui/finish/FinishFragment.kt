/*
 * Builds the finish screen: it inflates the layout, starts loading a banner ad and shows a
 * vertical list of video info cards. Each list emitted by FinishViewModel's videoInfos is passed
 * to the list's adapter. Setup runs in a fixed order: views first, then the adapter, then the
 * observer.
 */
package com.caldelio.tthelper.ui.finish

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.caldelio.tthelper.R
import com.caldelio.tthelper.adapter.VideoInfoListAdapter

class FinishFragment : Fragment() {

    private lateinit var finishViewModel: FinishViewModel
    private lateinit var mVideoInfoCardLists: RecyclerView
    private lateinit var adapter: VideoInfoListAdapter
    private lateinit var mAdViewBanner: AdView

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_finish, container, false)
        // The views must be found first, because initAdapter configures mVideoInfoCardLists and
        // would throw on the uninitialized lateinit otherwise.
        initView(root)
        initAdapter()
        // The observer writes into adapter, so it is registered only after the adapter exists.
        initViewModel()
        return root
    }

    private fun initView(root: View) {
        val adRequest = AdRequest.Builder().build()

        mVideoInfoCardLists = root.findViewById(R.id.f_finish_rv)
        mAdViewBanner = root.findViewById(R.id.f_finish_banner)
        mAdViewBanner.loadAd(adRequest)
    }

    private fun initAdapter() {
        adapter = VideoInfoListAdapter(requireContext())
        mVideoInfoCardLists.layoutManager = LinearLayoutManager(requireContext())
        mVideoInfoCardLists.adapter = adapter
    }

    private fun initViewModel() {
        // Scoping to this fragment keeps the same ViewModel across configuration changes.
        finishViewModel = ViewModelProviders.of(this).get(FinishViewModel::class.java)
        // viewLifecycleOwner drops this observer when the view is destroyed, so a recreated view
        // never keeps a duplicate observer.
        finishViewModel.videoInfos.observe(viewLifecycleOwner, Observer {
            adapter.updateData(it)
        })
    }
}
