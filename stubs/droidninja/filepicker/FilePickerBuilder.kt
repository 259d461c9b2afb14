// Stand-in for droidninja.filepicker (FilePicker library): a plain document list picker, see README.
package droidninja.filepicker

import android.app.Activity
import android.content.Intent

class FilePickerBuilder {
    private var maxCount = Int.MAX_VALUE
    private var selectedFiles = ArrayList<String>()
    private var theme = 0

    fun setMaxCount(maxCount: Int): FilePickerBuilder {
        this.maxCount = maxCount
        return this
    }

    fun setSelectedFiles(selectedFiles: ArrayList<String>): FilePickerBuilder {
        this.selectedFiles = selectedFiles
        return this
    }

    fun setActivityTheme(theme: Int): FilePickerBuilder {
        this.theme = theme
        return this
    }

    fun pickFile(activity: Activity, requestCode: Int) {
        val intent = Intent(activity, FilePickerActivity::class.java)
        intent.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount)
        intent.putStringArrayListExtra(FilePickerActivity.EXTRA_SELECTED_FILES, ArrayList(selectedFiles))
        intent.putExtra(FilePickerActivity.EXTRA_THEME, theme)
        activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        @JvmStatic
        fun getInstance(): FilePickerBuilder {
            return FilePickerBuilder()
        }
    }
}
