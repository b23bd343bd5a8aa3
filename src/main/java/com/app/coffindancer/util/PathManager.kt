package com.app.coffindancer.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

class PathManager {
    companion object {
        /** The file path behind a picked video's URI (before API 30), null when there is none. */
        fun getPath(context: Context, uri: Uri): String? = when (uri.scheme) {
            "file" -> uri.path
            "content" -> try {
                context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                    ?.use { if (it.moveToFirst()) it.getString(0) else null }
            } catch (e: Exception) {
                null
            }
            else -> null
        }
    }
}
