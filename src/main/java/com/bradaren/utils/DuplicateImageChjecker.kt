/*
 * execute shows a cancellable progress dialog, then runs findDuplicates on an AsyncTask. The
 * dialog's Cancel button and back press only call checkCancelled.cancelTask. The scan itself
 * checks both its own isCancelled and DuplicateImageActivity.isCancelled before each file.
 * onPostExecute dismisses the dialog and passes the rows on only when the scan finished and the
 * activity flag is not true; onCancelled only dismisses it.
 */
package com.bradaren.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.AsyncTask
import com.bradaren.activities.DuplicateImageActivity
import com.bradaren.interfaces.CheckCancelled
import com.bradaren.interfaces.DuplicateReturn
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest

/**
 * Finds images with equal content. Each execute() starts a new scan in the background and hands
 * the groups of two or more to duplicateReturn as rows of "path" and "check"; the first file of a
 * group is "no" and the others "yes".
 */
class DuplicateImageChjecker(
    private val activity: Activity,
    private val files: List<File>,
    private val duplicateReturn: DuplicateReturn,
    private val checkCancelled: CheckCancelled
) {
    /**
     * Holds only the most recently started task, which is the one cancel reaches.
     */
    private var task: AsyncTask<Void, Void, List<HashMap<String, String>>?>? = null

    fun execute() {
        val dialog = ProgressDialog(activity)
        dialog.setMessage("Searching duplicate images...")
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnCancelListener { checkCancelled.cancelTask() }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel") { _, _ -> checkCancelled.cancelTask() }
        dialog.show()

        val newTask = object : AsyncTask<Void, Void, List<HashMap<String, String>>?>() {
            override fun doInBackground(vararg params: Void?): List<HashMap<String, String>>? {
                // Checked before each file, so a stop takes effect once the current file's hash is
                // done.
                return findDuplicates { isCancelled || DuplicateImageActivity.isCancelled == true }
            }

            override fun onPostExecute(result: List<HashMap<String, String>>?) {
                dialog.dismiss()
                // The activity flag is checked again because it may have been set after the last
                // file was hashed.
                if (result != null && DuplicateImageActivity.isCancelled != true) {
                    duplicateReturn.getAllDuplicate(result)
                }
            }

            override fun onCancelled() {
                dialog.dismiss()
            }
        }
        task = newTask
        newTask.execute()
    }

    fun cancel(mayInterruptIfRunning: Boolean) {
        task?.cancel(mayInterruptIfRunning)
    }

    /**
     * Groups the files by the MD5 of their bytes, in order of first appearance. Null when stopped.
     */
    private fun findDuplicates(stopped: () -> Boolean): List<HashMap<String, String>>? {
        // Insertion order is kept, e.g. files a, b, c where a and c are equal give the group [a,
        // c] first and [b] second.
        val groups = LinkedHashMap<String, MutableList<File>>()
        for (file in files) {
            if (stopped()) return null
            // A file that cannot be read is left out of every group.
            val hash = md5(file) ?: continue
            groups.getOrPut(hash) { ArrayList() }.add(file)
        }
        val rows = ArrayList<HashMap<String, String>>()
        for (group in groups.values) {
            // Single files are dropped; the example above gives rows a "no" and c "yes".
            if (group.size < 2) continue
            for (i in group.indices) {
                val row = HashMap<String, String>()
                row["path"] = group[i].absolutePath
                row["check"] = if (i == 0) "no" else "yes"
                rows.add(row)
            }
        }
        return rows
    }

    private fun md5(file: File): String? {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { input ->
                val buffer = ByteArray(8192)
                // The file is read in 8 KB chunks, so large images are never held in memory whole.
                var read = input.read(buffer)
                while (read != -1) {
                    digest.update(buffer, 0, read)
                    read = input.read(buffer)
                }
            }
            // Each byte becomes two lower-case hex digits, giving a 32-character key.
            digest.digest().joinToString("") { "%02x".format(it) }
        } catch (e: IOException) {
            null
        }
    }
}
