/*
 * Starts share intents through the system chooser. One sends this app's store page link as plain
 * text, and the other sends a video file.
 */
package com.caldelio.tthelper.common.utils

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

class ShareUtil {

    fun shareThisApp(context: Context) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            // The link is built from the running package name, so it points at this app's own
            // listing.
            putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.packageName)
        }
        context.startActivity(Intent.createChooser(intent, "Share"))
    }

    /** The file goes out as a FileProvider content uri that the receiving app is allowed to read. */
    fun shareVideoByFile(context: Context, file: File) {
        // The authority must equal a FileProvider declared as packageName.fileprovider, and the
        // file must lie under a path that provider exposes, or getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "video/*"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The chooser lets the user pick the receiving app each time.
        context.startActivity(Intent.createChooser(intent, "Share video"))
    }

    companion object {
        private val instance = ShareUtil()
        fun getInstance() = instance
    }
}
