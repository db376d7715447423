package com.caldelio.tthelper.common.utils

import android.content.ContentValues
import android.provider.MediaStore
import com.caldelio.tthelper.MyApplication
import java.io.File

class FileUtil {

    /** The app's private external folder of the given type, such as Environment.DIRECTORY_DCIM. */
    fun getAppPrivateDirFile(type: String): File? = MyApplication.context.getExternalFilesDir(type)

    fun insertVideoToMediaStore(path: String) {
        val file = File(path)
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.DATA, file.absolutePath)
            put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            put(MediaStore.Video.Media.SIZE, file.length())
        }
        MyApplication.context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
    }

    companion object {
        private val instance = FileUtil()
        fun getInstance() = instance
    }
}
