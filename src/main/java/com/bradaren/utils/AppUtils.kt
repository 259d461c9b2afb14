package com.bradaren.utils

import android.content.Context
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object AppUtils {
    // False while an in-app picker is open, so returning from it does not ask for the lock again.
    var flag: Boolean? = true

    // True when a new theme was chosen and MainActivity has to be rebuilt.
    var theme_flag: Boolean? = false

    fun setFlag(value: Boolean) {
        flag = value
    }

    /**
     * Copies source to destination. True only when the whole copy completed.
     */
    fun copyFile(source: File, destination: File): Boolean {
        return try {
            FileInputStream(source).use { input ->
                FileOutputStream(destination).use { output ->
                    input.copyTo(output)
                }
            }
            true
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Removes the MediaStore row of the file at path, so galleries stop listing it.
     */
    fun deleteViaContentProvider(context: Context, path: String) {
        try {
            context.contentResolver.delete(
                MediaStore.Files.getContentUri("external"),
                "${MediaStore.MediaColumns.DATA}=?",
                arrayOf(path)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
