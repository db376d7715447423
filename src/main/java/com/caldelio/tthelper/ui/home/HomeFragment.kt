/*
 * Takes a pasted share link, passes it to HomeViewModel through reqZNJX, shows the VideoInfo that
 * comes back in a card, and starts the download of that video. Control flows from the download
 * button into the view model. The view model's LiveData then comes back through observers:
 * videoInfo redraws the card, shows an interstitial ad and starts the download once per value,
 * while offset and totalLength drive the progress bar. The play and share actions rebuild the
 * local file path from the DCIM directory returned by FileUtil and the current fileName.
 */
package com.caldelio.tthelper.ui.home

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.permissionx.guolindev.PermissionX
import com.squareup.picasso.Picasso
import com.caldelio.tthelper.R
import com.caldelio.tthelper.common.utils.AdMobUtil
import com.caldelio.tthelper.common.utils.FileUtil
import com.caldelio.tthelper.common.utils.ShareUtil
import com.caldelio.tthelper.common.utils.calcProgressToView
import com.caldelio.tthelper.model.VideoInfo
import com.caldelio.tthelper.ui.video.VideoActivity

import java.io.File

class HomeFragment : Fragment() {

    /**
     * Obtained with ViewModelProvider(this), so it lives as long as the fragment rather than its
     * view. That lets handledVideoInfo and the LiveData values survive a view being recreated.
     */
    private lateinit var homeViewModel: HomeViewModel

    // progress bar
    private lateinit var mProgressBar: ProgressBar

    // share url edit text
    private lateinit var mShareUrlEt: EditText

    // download FAB
    private lateinit var mDownloadFab: FloatingActionButton

    // video info card
    private lateinit var mUserUniqueIDTv: TextView
    private lateinit var mVideoTitleTv: TextView
    private lateinit var mUserAvatarIv: ImageView
    private lateinit var mVideoCoverIv: ImageView

    private lateinit var mPlayVideoAc: ImageView
    private lateinit var mShareVideoAc: ImageView

    private lateinit var mVideoInfoCard: CardView

    private lateinit var mAdViewBanner: AdView

    private val TAG = "HomeFragment"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_home, container, false)

        // Without this call onCreateOptionsMenu is never invoked and the rate and share items do
        // not appear.
        setHasOptionsMenu(true)

        // The order matters: listeners and observers read the lateinit views, so initView must run
        // first or they throw UninitializedPropertyAccessException.
        initView(root)
        initListener()
        initViewModel()

        return root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears items already placed in the menu, so only home_menu's items remain.
        menu.clear()
        inflater.inflate(R.menu.home_menu, menu)
    }

    /**
     * Returns true for the two handled ids to consume the event; any other id goes to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_rate -> {
                rateThisApp()
                return true
            }
            R.id.menu_share -> {
                // context is null when the fragment is detached; sharing is then skipped, but the
                // event still counts as handled.
                context?.let {
                    ShareUtil.getInstance().shareThisApp(it)
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Reuses one ACTION_VIEW intent. It first tries the market: scheme, then swaps in the web
     * store URL, and falls back to a toast only if neither resolves.
     */
    private fun rateThisApp() {
        val uri = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("market://details?id=" + requireActivity().packageName)
        }
        // startActivity is called only when resolveActivity finds a handler, which avoids
        // ActivityNotFoundException.
        if (uri.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(uri)
        } else {
            uri.data = Uri.parse(
                "https://play.google.com/store/apps/details?id=" +
                        requireActivity().packageName
            )
            if (uri.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(uri)
            } else {
                Toast.makeText(
                    context,
                    "You need to install Google Play!!!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    }

    private fun initView(viewRoot: View) {
        //init google ads
        val adRequest = AdRequest.Builder().build()

        // Every view is bound before loadAd runs at the end, so the banner is loaded only after
        // all lookups succeed.
        mAdViewBanner = viewRoot.findViewById(R.id.adViewBanner)
        mShareUrlEt = viewRoot.findViewById(R.id.f_home_url_edt)
        mDownloadFab = viewRoot.findViewById(R.id.f_home_download_fab)

        mUserUniqueIDTv = viewRoot.findViewById(R.id.f_home_user_unique_id)
        mVideoTitleTv = viewRoot.findViewById(R.id.f_home_video_title)
        mUserAvatarIv = viewRoot.findViewById(R.id.f_home_user_avatar)
        mVideoCoverIv = viewRoot.findViewById(R.id.f_home_video_cover)

        mPlayVideoAc = viewRoot.findViewById(R.id.f_home_play_ac)
        mShareVideoAc = viewRoot.findViewById(R.id.f_home_share_ac)

        mProgressBar = viewRoot.findViewById(R.id.f_home_progress_bar)

        mVideoInfoCard = viewRoot.findViewById(R.id.f_home_video_info)

        mAdViewBanner.loadAd(adRequest)
    }

    private fun initListener() {
        mDownloadFab.setOnClickListener {
            if (!PermissionX.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                checkPerm()
            }

            // isEmpty, not isBlank, is used here, so a link made only of spaces still reaches
            // reqZNJX.
            if (mShareUrlEt.text.isEmpty()) {
                Toast.makeText(context, "please input share link", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            homeViewModel.reqZNJX(mShareUrlEt.text.toString())
        }

        mPlayVideoAc.setOnClickListener {
            if (!PermissionX.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                checkPerm()
            }

            // The ad is requested before the file name is checked, so it shows even when no video
            // exists yet.
            AdMobUtil.getInstance().showInterstitialAd(AdMobUtil.playVideoInterstitialAd)

            //play real video
            val fileName = homeViewModel.videoInfo.value?.fileName
            // fileName is null until the first VideoInfo arrives, or when that VideoInfo has no
            // file name.
            if (fileName.isNullOrEmpty()) {
                Toast.makeText(context, "not find video", Toast.LENGTH_LONG).show()
            } else {
                val path =
                    Uri.fromFile(FileUtil.getInstance().getAppPrivateDirFile(Environment.DIRECTORY_DCIM))

                // withAppendedPath adds fileName as an encoded segment, and .path decodes it
                // again. For example, fileName "clip.mp4" gives a path ending in "/clip.mp4".
                val filePath = Uri.withAppendedPath(path, fileName)

                val intent = Intent(context, VideoActivity::class.java)
                intent.putExtra("video_path", filePath.path)

                startActivity(intent)
            }
        }

        mShareVideoAc.setOnClickListener {
            if (!PermissionX.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                checkPerm()
            }

            AdMobUtil.getInstance().showInterstitialAd(AdMobUtil.shareVideoInterstitialAd)

            val fileName = homeViewModel.videoInfo.value?.fileName

            if (fileName.isNullOrEmpty()) {
                Toast.makeText(context, "not find video", Toast.LENGTH_LONG).show()
            } else {
                val path =
                    Uri.fromFile(FileUtil.getInstance().getAppPrivateDirFile(Environment.DIRECTORY_DCIM))

                val filePath = Uri.withAppendedPath(path, fileName)
                // path is non-null for a file: URI built by Uri.fromFile, so the !! holds here.
                context?.let { ShareUtil.getInstance().shareVideoByFile(it, File(filePath.path!!)) }
            }
        }
    }

    private fun initViewModel() {
        // offset change
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        // Observers are tied to viewLifecycleOwner. They are removed when the view is destroyed,
        // and on re-registration they receive the latest value again.
        homeViewModel.offset.observe(viewLifecycleOwner, {
            // totalLength must already hold a value when offset emits, or the !! throws
            // NullPointerException.
            calcProgressToView(mProgressBar, it, homeViewModel.totalLength.value!!.toLong())
        })

        // videoInfo change
        // also update video card
        homeViewModel.videoInfo.observe(viewLifecycleOwner, {
            Log.d(TAG, "update video")
            // The card is redrawn on every delivery, including redeliveries, so a recreated view
            // shows it again.
            updateVideoCard(it)

            // A value delivered again to a recreated view only redraws the card: its ad was shown
            // and its download started before.
            if (it === homeViewModel.handledVideoInfo) return@observe
            // The value is recorded before the ad and download run, so a later redelivery of the
            // same instance stops at the identity check above.
            homeViewModel.handledVideoInfo = it
            AdMobUtil.getInstance().showInterstitialAd(AdMobUtil.downloadVideoInterstitialAd)

            //real download video from playUrl to local disk
            if (!it.playUrl.isNullOrBlank()) {
                homeViewModel.downloadVideo(it)
            }
        })
    }

    /**
     * Requests both permissions through PermissionX. The outcome is reported only by dialogs and
     * toasts; callers are not told the result.
     */
    private fun checkPerm() {
        PermissionX.init(this@HomeFragment)
            .permissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET
            )
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "Core fundamental are based on these permissions",
                    "Retry",
                    "Cancel"
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    "You need to allow necessary permissions in Settings manually",
                    "Setting",
                    "Cancel"
                )
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    // The callback can arrive after the fragment detaches, in which case context
                    // is null when the toast is built.
                    Toast.makeText(
                        context, "All permissions are granted",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(
                        context,
                        "These permissions are denied: $deniedList",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
    }

    /**
     * Images load only when their URL is non-empty. If a new VideoInfo lacks coverUrl, the
     * previous cover stays in mVideoCoverIv.
     */
    private fun updateVideoCard(videoInfo: VideoInfo) {
        //visible
        mVideoInfoCard.visibility = View.VISIBLE

        //user unique id
        mUserUniqueIDTv.text = videoInfo.uniqueID
        //title
        mVideoTitleTv.text = videoInfo.title
        //avatar
        if (!videoInfo.avatarUrl.isNullOrEmpty()) {
            Picasso.get().load(videoInfo.avatarUrl).into(mUserAvatarIv)
        }
        //cover
        if (!videoInfo.coverUrl.isNullOrEmpty()) {
            Picasso.get().load(videoInfo.coverUrl).into(mVideoCoverIv)
        }
    }
}
