package com.bradaren

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.preference.Preference
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.bradaren.activities.ChangePasswordActvity
import com.bradaren.activities.DuplicateImageActivity
import com.bradaren.activities.MainActivity
import com.bradaren.activities.PrivacyPolicy
import com.bradaren.activities.SettingActivity
import com.bradaren.utils.AppTheme
import com.thebluealliance.spectrum.internal.ColorItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestApp.setUpDevice()

    /** Settings as MainActivity's menu opens it. */
    private fun settings(): ActivityController<SettingActivity> {
        val main = TestApp.unlockedMain().get()
        shadowOf(main).clickMenuItem(R.id.ic_setting)
        return Robolectric.buildActivity(SettingActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    }

    /** Clicks the preference row with this key, as a tap on the list does. */
    private fun tap(settings: SettingActivity, key: String) {
        val list = settings.findViewById<ListView>(android.R.id.list)
        val pos = (0 until list.adapter.count).first { (list.adapter.getItem(it) as Preference).key == key }
        list.performItemClick(list.adapter.getView(pos, null, list), pos, list.adapter.getItemId(pos))
        TestApp.idle()
    }

    private fun started() = shadowOf(app).nextStartedActivity

    private fun <T : View> views(root: View, type: Class<T>): List<T> =
        if (type.isInstance(root)) listOf(type.cast(root))
        else if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), type) } else emptyList()

    @Test
    fun preferencesReachTheirScreens() {
        val controller = settings()
        val s = controller.get()
        tap(s, "password")
        val change = started()
        assertEquals(ChangePasswordActvity::class.java.name, change.component!!.className)
        Robolectric.buildActivity(ChangePasswordActvity::class.java, change).setup()

        // security question: an empty answer saves nothing, a given one is stored with its question
        tap(s, "security_question")
        var dialog = TestApp.latestDialog()
        TestApp.click(dialog, "OK"); TestApp.idle()
        assertEquals("bob", TestApp.prefs.getString("Answer", null))
        tap(s, "security_question")
        dialog = TestApp.latestDialog()
        dialog.findViewById<Spinner>(R.id.spinner).setSelection(2)
        dialog.findViewById<EditText>(R.id.edt_answer).setText("blue")
        TestApp.click(dialog, "OK"); TestApp.idle()
        assertEquals("blue", TestApp.prefs.getString("Answer", null))
        assertEquals("What is your favourite color ?", TestApp.prefs.getString("Question", null))

        tap(s, "privacy_policy")
        val policy = Robolectric.buildActivity(PrivacyPolicy::class.java, started()).setup().get()
        assertTrue(TestApp.texts(policy.window.decorView).contains(policy.getString(R.string.privacy_policy)))

        tap(s, "rate_app")
        assertEquals(Uri.parse("market://details?id=com.bradaren"), started().data)
        tap(s, "more_apps")
        assertEquals(Intent.ACTION_VIEW, started().action)
        // without a store app the web listing opens
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.bradaren"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        shadowOf(app).checkActivities(true)
        tap(s, "rate_app")
        assertEquals(web.data, started().data)
        shadowOf(app).checkActivities(false)

        // theme: choosing red stores it and recolours the screens
        tap(s, "theme")
        val red = s.getColor(R.color.red)
        val palette = TestApp.latestDialog().window!!.decorView
        palette.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED)
        views(palette, ColorItem::class.java)[1].performClick()
        TestApp.idle()
        assertEquals(red, TestApp.prefs.getInt("color", 0))
        assertEquals(Integer.toHexString(red).uppercase(), TestApp.prefs.getString("theme", null))
        assertEquals(R.style.AppTheme_Red, AppTheme.getTheme(app))
        val recoloured = controller.get()
        assertNotSame(s, recoloured)
        assertEquals(red, (recoloured.findViewById<View>(R.id.toolbar_setting).background as ColorDrawable).color)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val attr = TypedValue()
        main.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, attr, true)
        assertEquals(red, attr.data)
    }

    @Test
    fun backupThenRestore() {
        val s = settings().get()
        TestApp.appDir("Images/Trip/a.jpg").apply { parentFile!!.mkdirs(); writeText("photo") }
        TestApp.appDir("Documents/n.txt").apply { parentFile!!.mkdirs(); writeText("note") }
        tap(s, "key_backup")
        val zip = TestApp.storage("Download/photo_video_loceker_Backup.zip")
        assertTrue(zip.isFile)
        assertTrue(TestApp.texts(TestApp.latestDialog().window!!.decorView).any { it.contains("photo_video_loceker_Backup.zip") })

        // restore also fills a data folder that is gone
        TestApp.appDir("").deleteRecursively()
        tap(s, "key_restore")
        assertEquals("photo", TestApp.appDir("Images/Trip/a.jpg").readText())
        assertEquals("note", TestApp.appDir("Documents/n.txt").readText())
        assertTrue(TestApp.texts(TestApp.latestDialog().window!!.decorView).contains("Restore complete"))

        zip.delete()
        tap(s, "key_restore")
        assertTrue(ShadowToast.showedToast("No Backup Found"))
    }

    private fun addImages(vararg contents: String) = contents.map { TestApp.deviceImage("img.jpg", it) }

    private fun openDuplicates(s: SettingActivity): DuplicateImageActivity {
        tap(s, "key_duplicate")
        return Robolectric.buildActivity(DuplicateImageActivity::class.java, started()).setup().get().also { TestApp.idle() }
    }

    private fun rows(activity: DuplicateImageActivity) =
        activity.findViewById<RecyclerView>(R.id.duplicateImageRcView).apply { measure(1000, 1000); layout(0, 0, 1000, 1000) }

    @Test
    fun duplicateScanDeletesCheckedCopy() {
        val files = addImages("same", "other", "same")
        val activity = openDuplicates(settings().get())
        val rv = rows(activity)
        assertEquals(2, rv.adapter!!.itemCount)
        val checks = (0..1).map { views(rv.findViewHolderForAdapterPosition(it)!!.itemView, CheckBox::class.java)[0].isChecked }
        assertEquals(listOf(false, true), checks)
        activity.findViewById<Button>(R.id.btn_delete).performClick()
        assertEquals("deleted all selected duplicate files", ShadowToast.getTextOfLatestToast())
        assertEquals(1, files.count { !it.exists() })
        assertTrue(files[1].exists())
    }

    @Test
    fun duplicateNoneRescanAndCancel() {
        addImages("a", "b")
        val s = settings().get()
        val none = openDuplicates(s)
        assertEquals("No Duplicate Image Found", ShadowToast.getTextOfLatestToast())
        none.findViewById<Button>(R.id.btn_delete).performClick()
        assertEquals("No duplicate image found to delete.", ShadowToast.getTextOfLatestToast())

        addImages("a")
        val activity = openDuplicates(s)
        val first = rows(activity).adapter
        rows(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestApp.idle()
        val second = rows(activity).adapter
        assertNotSame(first, second)
        assertEquals(2, second!!.itemCount)
        // a tap starts another scan; its progress dialog's Cancel stops it before it reports
        var scan: Runnable? = null
        ShadowPausedAsyncTask.overrideExecutor { scan = it }
        rows(activity).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val progress = TestApp.latestDialog()
        TestApp.click(progress, "Cancel")
        TestApp.idle()
        scan!!.run()
        TestApp.idle()
        assertFalse(progress.isShowing)
        assertSame(second, rows(activity).adapter)
        // a row tapped after the cancel leaves the list as it is
        rows(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertSame(second, rows(activity).adapter)
    }
}
