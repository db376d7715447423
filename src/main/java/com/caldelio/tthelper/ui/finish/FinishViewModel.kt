/*
 * Hands the fragment the repository's videoInfos LiveData directly, with no transformation of its
 * own.
 */
package com.caldelio.tthelper.ui.finish

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.caldelio.tthelper.model.VideoInfo
import com.caldelio.tthelper.repository.VideoInfoRepository

class FinishViewModel : ViewModel() {
    val videoInfos: LiveData<List<VideoInfo>> = VideoInfoRepository.instance.videoInfos
}
