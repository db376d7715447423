package com.caldelio.tthelper.common.utils

import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.caldelio.tthelper.MyApplication
import java.io.File

class FileUtil {

    /** The app's private external folder of the given type, such as Environment.DIRECTORY_DCIM. */
    fun getAppPrivateDirFile(type: String): File? = MyApplication.context.getExternalFilesDir(type)

    /**
     * Before Android 10 the MediaStore row points at the file; from 10 on the row gets its own copy
     * under DCIM, as apps may no longer write its path.
     */
    fun insertVideoToMediaStore(path: String) {
        val file = File(path)
        // Q is API 29, Android 10.
        val newStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            if (newStore) {
                put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            } else {
                put(MediaStore.Video.Media.DATA, file.absolutePath)
            }
        }
        val resolver = MyApplication.context.contentResolver
        // A null insert means no row was made, and then nothing is copied.
        val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return
        if (newStore) {
            // From Android 10 on, the new row has its own empty file, which this fills with the
            // video's bytes. Before, the row points at the existing file and nothing is copied.
            resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
        }
    }

    companion object {
        private val instance = FileUtil()
        fun getInstance() = instance
    }
}
