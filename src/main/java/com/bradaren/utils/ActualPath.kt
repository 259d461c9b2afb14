package com.bradaren.utils

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

/**
 * Turns the Uri of an item picked through a system picker into its file path, or null when the
 * path cannot be found.
 */
object ActualPath {
    private const val EXTERNAL_STORAGE_DOCUMENTS = "com.android.externalstorage.documents"
    private const val MEDIA_DOCUMENTS = "com.android.providers.media.documents"

    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        val docId = documentId(uri)
        if (docId != null && uri.authority == EXTERNAL_STORAGE_DOCUMENTS) {
            // "primary:rel/path" is a path on the primary external storage.
            val split = docId.split(":", limit = 2)
            if (split.size == 2 && split[0].equals("primary", ignoreCase = true)) {
                return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
            }
        } else if (docId != null && uri.authority == MEDIA_DOCUMENTS) {
            // "image:123" is row 123 of the images table, and likewise for video and audio.
            val split = docId.split(":", limit = 2)
            val contentUri = when (split[0]) {
                "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                else -> null
            }
            if (contentUri != null && split.size == 2) {
                return getDataColumn(context, contentUri, "_id=?", arrayOf(split[1]))
            }
        }
        if ("content".equals(uri.scheme, ignoreCase = true)) {
            return getRealPathFromURIMediaStore(context, uri)
        }
        return null
    }

    /**
     * Reads the DATA column of the row the content Uri points to.
     */
    @JvmStatic
    fun getRealPathFromURIMediaStore(context: Context, uri: Uri): String? {
        return getDataColumn(context, uri, null, null)
    }

    private fun documentId(uri: Uri): String? {
        return try {
            DocumentsContract.getDocumentId(uri)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    private fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        val projection = arrayOf(MediaStore.MediaColumns.DATA)
        val cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null) ?: return null
        cursor.use {
            if (!it.moveToFirst()) return null
            val index = it.getColumnIndex(MediaStore.MediaColumns.DATA)
            return if (index >= 0) it.getString(index) else null
        }
    }
}
