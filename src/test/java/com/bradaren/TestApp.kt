package com.bradaren

import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.bradaren.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File

/** Shared steps of the tests: the device's storage, the app's folders, and reaching the unlocked main screen. */
object TestApp {
    fun setUpDevice() {
        ShadowEnvironment.addExternalDir("sdcard")
        // AsyncTask work runs in place; its onPostExecute still waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // FileProvider keeps the storage roots of the first test's process; each test has new ones
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    fun storage(path: String) = File(Environment.getExternalStorageDirectory(), path)

    fun appDir(name: String) = storage("Android/data/com.bradaren/$name")

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until the work of the app's own threads shows. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        idle()
    }

    /** MainActivity with a PIN lock stored, its unlock dialog passed with the right PIN. */
    fun unlockedMain(): ActivityController<MainActivity> {
        prefs.edit().putString("password", "1234").putString("lock_type", "Pin")
            .putString("Question", "What is your nick name ?").putString("Answer", "bob").commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val lock = ShadowDialog.getLatestDialog()
        for (digit in "1234") click(lock, digit.toString())
        idle()
        return controller
    }

    /** An image on the device: a file that MediaStore lists, at the path MediaStore gives it. */
    fun deviceImage(name: String, content: String): File {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
        val row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        resolver.query(row, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use {
            it.moveToFirst()
            return File(it.getString(0)).apply { parentFile!!.mkdirs(); writeText(content) }
        }
    }

    /** Runs the in-app picker that from started, checks the rows with these names, presses Done and hands back its result. */
    fun pick(from: Activity, started: Intent, vararg names: String) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(started.component!!.className) as Class<Activity>
        val picker = Robolectric.buildActivity(type, started).setup().get()
        val list = first(picker.window.decorView, ListView::class.java)!!
        for (i in 0 until list.adapter.count) if (list.adapter.getItem(i).toString() in names) list.performItemClick(null, i, i.toLong())
        find(picker.window.decorView, "Done")!!.performClick()
        shadowOf(from).receiveResult(started, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
    }

    fun <T : View> first(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) first(root.getChildAt(i), type)?.let { return it }
        return null
    }

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The first view under root showing exactly this text. */
    fun find(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    fun click(dialog: Dialog, text: String) = find(dialog.window!!.decorView, text)!!.performClick()

    fun texts(root: View): List<String> {
        if (root is TextView) return listOf(root.text.toString())
        if (root !is ViewGroup) return emptyList()
        return (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
    }
}
