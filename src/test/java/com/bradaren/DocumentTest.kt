/*
 * Robolectric tests of the Documents tab of MainActivity. Each test writes files into the app's
 * Documents folder in the locked "<name>-<extension>" form, opens the unlocked main screen on page
 * 2 of the ViewPager and acts on rows found by their visible text. They check the type icons and
 * which viewer each type opens, along with the share_ copies under RestoredImage/ that the viewers
 * get. They also check delete and unlock from the long-press menu. Imports are tested through the
 * in-app picker and, when storage permission is refused, through the system picker answered by
 * FakeMedia.
 */
package com.bradaren

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bradaren.activities.MainActivity
import com.bradaren.activities.TextFileViewActivity
import com.bradaren.pdf.PDFConfig
import com.bradaren.pdf.PDFViewActivity
import com.karumi.dexter.DexterActivity
import droidninja.filepicker.FilePickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DocumentTest {
    @Before
    fun setUp() = TestApp.setUpDevice()

    private val docs get() = TestApp.appDir("Documents")

    /** Main screen on the Documents tab, these stored files in Documents/. */
    private fun documentsTab(vararg names: String): MainActivity {
        // Each file holds "content of <stored name>", which the viewer and unlock checks compare
        // against later.
        docs.mkdirs()
        for (name in names) File(docs, name).writeText("content of $name")
        val main = TestApp.unlockedMain().get()
        // Page 2 of the pager is the Documents tab; idling lets its fragment load the list.
        main.findViewById<ViewPager>(R.id.container).currentItem = 2
        TestApp.idle()
        return main
    }

    private fun list(main: Activity): RecyclerView {
        TestApp.idle()
        val rv = main.findViewById<RecyclerView>(R.id.documentViewRcView)
        // Holders exist only after measure and layout, so the list is laid out at 480 x 800 for
        // findViewHolderForAdapterPosition to return rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 800)
        return rv
    }

    private fun row(main: Activity, name: String): View {
        val rv = list(main)
        // Picks the row whose only text is the shown name, e.g. stored "report-pdf" shows as
        // "report"; first throws when no row matches.
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { TestApp.texts(it) == listOf(name) }
    }

    private fun choose(item: String) {
        // Finds the item by its text in the latest list dialog and clicks it as a tap would.
        val lv = (TestApp.latestDialog() as AlertDialog).listView
        val i = (0 until lv.adapter.count).first { lv.adapter.getItem(it).toString() == item }
        lv.performItemClick(null, i, i.toLong())
        TestApp.idle()
    }

    @Test
    fun listsDocumentsWithTypeIcons() {
        val main = documentsTab("report-pdf", "deck-ppt", "plan-doc", "notes-txt", "sheet-xls")
        assertEquals(5, list(main).adapter!!.itemCount)
        val icons = mapOf("report" to R.drawable.pdf, "deck" to R.drawable.ppt, "plan" to R.drawable.docs,
            "notes" to R.drawable.txt, "sheet" to R.drawable.xls)
        for ((name, icon) in icons) {
            val image = row(main, name).findViewById<View>(R.id.image_list_item)
            // createdFromResId gives the drawable resource the row's icon background came from;
            // the name labels a failing check.
            assertEquals(name, icon, shadowOf(image.background).createdFromResId)
        }
    }

    @Test
    fun opensTxtAndPdfInAppViewers() {
        val main = documentsTab("notes-txt", "report-pdf")
        row(main, "notes").performClick()
        // nextStartedActivity takes the intent off the queue, so each check reads the activity
        // started by the click just before.
        val txt = shadowOf(main).nextStartedActivity
        assertEquals(TextFileViewActivity::class.java.name, txt.component!!.className)
        // The viewer is handed a copy named share_notes.txt under RestoredImage/, not the locked
        // file.
        assertEquals(TestApp.storage("RestoredImage/share_notes.txt").path, txt.getStringExtra("filePath"))
        val viewer = Robolectric.buildActivity(TextFileViewActivity::class.java, txt).setup().get()
        val editor = viewer.findViewById<EditText>(R.id.txt_file_data)
        assertEquals("content of notes-txt", editor.text.toString())
        // The text viewer opens the copy for editing.
        assertTrue(editor.onCheckIsTextEditor())

        // PdfRenderer cannot open a file under Robolectric (no pdfium, ParcelFileDescriptor.detachFd
        // fails), so the test stops at the intent PDFViewActivity receives and the copy it names.
        row(main, "report").performClick()
        val pdf = shadowOf(main).nextStartedActivity
        assertEquals(PDFViewActivity::class.java.name, pdf.component!!.className)
        val config = pdf.getSerializableExtra("PDFConfig") as PDFConfig
        assertEquals(TestApp.storage("RestoredImage/share_report.pdf").path, config.filepath)
        assertEquals("content of report-pdf", File(config.filepath).readText())
        // Opening leaves the locked original in place.
        assertTrue(File(docs, "report-pdf").exists())
    }

    @Test
    fun opensOfficeFilesInOutsideViewerOrSaysNoApp() {
        val main = documentsTab("plan-doc", "deck-ppt", "sheet-xls")
        val types = mapOf("plan-doc" to "application/msword", "deck-ppt" to "application/vnd.ms-powerpoint",
            "sheet-xls" to "application/vnd.ms-excel")
        for ((stored, type) in types) {
            // The part before the hyphen is the shown name, e.g. "plan-doc" shows as "plan".
            row(main, stored.substringBefore('-')).performClick()
            val view = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(type, view.type)
            // The outside app is granted read access to the content Uri it receives.
            assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            val copy = "RestoredImage/share_" + stored.replace('-', '.')
            assertEquals("content://com.bradaren/external/$copy", view.data.toString())
            assertEquals("content of $stored", TestApp.storage(copy).readText())
        }
        // A device where no app handles the type: startActivity throws ActivityNotFoundException
        shadowOf(main.application).checkActivities(true)
        row(main, "plan").performClick()
        // That throw ends in this toast instead of a crash.
        assertEquals("There is no app to handle this type of file.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun longPressDeletesAndUnlocks() {
        val main = documentsTab("report-pdf", "notes-txt")
        row(main, "report").performLongClick()
        choose("Delete File")
        val confirm = TestApp.latestDialog() as AlertDialog
        assertTrue(TestApp.texts(confirm.window!!.decorView).contains("Delete this file ?"))
        // Deleting takes a second, confirming dialog; its positive button removes the file.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestApp.idle()
        assertFalse(File(docs, "report-pdf").exists())
        assertEquals(1, list(main).adapter!!.itemCount)

        row(main, "notes").performLongClick()
        choose("Unlock File")
        // Unlocking moves the file: the locked copy is gone and the public Documents folder holds
        // it under its real name.
        assertFalse(File(docs, "notes-txt").exists())
        val unlocked = TestApp.storage("Documents").listFiles()!!.single()
        assertEquals("notes.txt", unlocked.name)
        assertEquals("content of notes-txt", unlocked.readText())
        assertEquals("Unlock complete. File is saved in Documents folder in Internal Storage of Device",
            ShadowToast.getTextOfLatestToast())
        // With both files handled, the list shrinks from 2 rows to 0.
        assertEquals(0, list(main).adapter!!.itemCount)
    }

    @Test
    fun addsPickedFilesThroughInAppPickerWhenPermitted() {
        val main = documentsTab()
        // With the permission already granted, the fab opens the in-app FilePickerActivity
        // directly.
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val picked = TestApp.storage("Download/memo.v2.txt").apply { parentFile!!.mkdirs(); writeText("memo") }
        main.findViewById<View>(R.id.fab).performClick()
        TestApp.idle()
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(FilePickerActivity::class.java.name, picker.intent.component!!.className)
        assertEquals(234, picker.requestCode)
        TestApp.pick(main, picker.intent, "memo.v2.txt")
        // Importing moves the picked file, so its source is gone.
        assertFalse(picked.exists())
        // Only the last dot turns into the hyphen: "memo.v2.txt" is stored as "memo.v2-txt".
        assertEquals("memo", File(docs, "memo.v2-txt").readText())
        // row throws when no row shows "memo.v2", so this line checks that the list shows it.
        row(main, "memo.v2")
    }

    @Test
    fun importsFromSystemPickerWhenPermissionRefused() {
        val main = documentsTab()
        // Without the permission, the click goes through Dexter, which starts its own activity to
        // ask.
        main.findViewById<View>(R.id.fab).performClick()
        TestApp.idle()
        val ask = shadowOf(main.application).nextStartedActivity
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, ask).setup().get()
        val request = shadowOf(dexter).lastRequestedPermission
        // The request is answered with a single denied result.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        TestApp.idle()
        val pick = shadowOf(main).nextStartedActivityForResult
        // After refusal the screen falls back to the system ACTION_GET_CONTENT picker.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)

        val a = TestApp.storage("Download/scan.pdf").apply { parentFile!!.mkdirs(); writeText("scan") }
        val b = TestApp.storage("Download/plan.docx").apply { writeText("plan") }
        val c = TestApp.storage("Download/README").apply { writeText("read") }
        FakeMedia.paths = mapOf("7" to a.path, "8" to b.path, "9" to c.path)
        Robolectric.setupContentProvider(FakeMedia::class.java, MediaStore.AUTHORITY)
        // Three picks arrive as clip data: newRawUri makes the first item and two more are added.
        val data = Intent().apply {
            clipData = ClipData.newRawUri("", Uri.parse("content://media/external/file/7"))
            clipData!!.addItem(ClipData.Item(Uri.parse("content://media/external/file/8")))
            clipData!!.addItem(ClipData.Item(Uri.parse("content://media/external/file/9")))
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, data)
        assertEquals("scan", File(docs, "scan-pdf").readText())
        assertEquals("plan", File(docs, "plan-docx").readText())
        // A name with no extension keeps a trailing hyphen: "README" is stored as "README-".
        assertEquals("read", File(docs, "README-").readText())
        // Every imported source file is removed.
        assertFalse(a.exists() || b.exists() || c.exists())
        assertEquals(3, list(main).adapter!!.itemCount)
    }

    /** MediaStore stand-in: a picked item's row gives its file path in the DATA column. */
    class FakeMedia : ContentProvider() {
        /**
         * Set by the test before any query reaches the provider.
         */
        companion object { var paths = mapOf<String, String>() }
        override fun onCreate() = true
        /**
         * Every query returns one row whose DATA column is the path mapped to the Uri's last
         * segment, e.g. .../file/8 gives plan.docx; unknown ids give null, and projection and
         * selection are ignored.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply { addRow(arrayOf(paths[uri.lastPathSegment])) }
        /**
         * The other provider operations change nothing and report no rows.
         */
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}
