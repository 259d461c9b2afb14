/*
 * Robolectric tests of the photo and video vault. Each one creates files under shared storage,
 * drives the albums grid, album screen, image viewer and video tab, and checks where the files end
 * up. Files made with locked() sit under Android/data/com.bradaren, and the assertions expect
 * TestApp.appDir to name that same tree. Every file made by file() holds its own relative path as
 * text, so reading a moved file shows where it came from. Helper methods lay out RecyclerViews at
 * a fixed size so each row is bound, pick items from the latest list dialog, fill its text field,
 * and hand activity results back with RESULT_OK.
 */
package com.bradaren

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bradaren.TestApp.first
import com.bradaren.TestApp.idle
import com.bradaren.TestApp.storage
import com.bradaren.TestApp.texts
import com.bradaren.activities.AllImageByFolder
import com.bradaren.activities.PlayVideo
import com.bradaren.activities.SettingActivity
import com.bradaren.activities.ShowImageActivity
import com.bradaren.locks.PinLockDialog
import com.darsh.multipleimageselect.activities.AlbumSelectActivity
import com.darsh.multipleimageselect.models.Image
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.utils.MemoryCacheUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoVideoTest {
    @Before
    fun setUp() = TestApp.setUpDevice()

    /**
     * Both storage permissions, refused together in one test and granted together before the album
     * picker is expected.
     */
    private val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private fun images(path: String) = TestApp.appDir("Images/$path")
    /**
     * The file's own path is its content. For example, DCIM/p1.jpg holds "DCIM/p1.jpg", which is
     * read back once the file has been moved into the vault.
     */
    private fun file(path: String) = storage(path).apply { parentFile!!.mkdirs(); writeText(path) }
    private fun locked(path: String) = file("Android/data/com.bradaren/$path")
    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun lay(v: View) = v.apply {
        // Pending main-looper work is run first, then the view is measured and laid out at exactly
        // 1080 by 4000.
        idle()
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }
    /**
     * Returns item views in adapter order. A row not laid out within the 4000-pixel height has no
     * view holder, and the !! then fails.
     */
    private fun rows(rv: RecyclerView) = (0 until (lay(rv) as RecyclerView).adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    private fun rows(a: Activity, id: Int) = rows(a.findViewById<RecyclerView>(id))
    /**
     * Picks the first row whose texts contain the name, and throws when no row matches.
     */
    private fun album(main: Activity, name: String) = rows(main, R.id.photoFragmentRcView).first { name in texts(it) }
    private fun albums(main: Activity) = rows(main, R.id.photoFragmentRcView).flatMap { texts(it) }.toSet()
    /**
     * Clicks the list item at that index in the latest AlertDialog. From the fab, 0 adds photos
     * and 1 creates an album. On an album row, 0 renames, 1 deletes and 2 shows details. On a
     * video row, 0 deletes and 1 unlocks.
     */
    private fun choose(item: Int) {
        (TestApp.latestDialog() as AlertDialog).listView.performItemClick(null, item, 0L)
        idle()
    }
    private fun longPress(main: Activity, name: String, option: Int) = album(main, name).performLongClick().also { choose(option) }
    private fun enter(text: String) {
        val dialog = TestApp.latestDialog() as AlertDialog
        // Fills only the first EditText of the dialog, then presses its positive button.
        first(dialog.window!!.decorView, EditText::class.java)!!.setText(text)
        dialog.getButton(BUTTON_POSITIVE).performClick()
        idle()
    }
    private fun fab(a: Activity, id: Int = R.id.fab) = a.findViewById<View>(id).performClick()
    private fun receive(a: Activity, started: Intent, data: Intent) = shadowOf(a).receiveResult(started, Activity.RESULT_OK, data).also { idle() }
    /**
     * Builds the picker's "images" result around a single Image, in which only the file path is
     * given.
     */
    private fun picked(path: String) = Intent().putParcelableArrayListExtra("images", arrayListOf(Image(0, "", file(path).path, false)))

    @Test
    fun photosTabListsAlbumsWithCovers() {
        // "Trip/a" forms an album, while "loose" lies directly under Images and is shown as "Main
        // Album". The empty "Empty" folder is listed too, and no cover is checked for it.
        locked("Images/Trip/a")
        locked("Images/loose")
        images("Empty").mkdirs()
        val main = TestApp.unlockedMain().get()
        assertEquals(setOf("Trip", "Empty", "Main Album"), albums(main))
        val covers = {
            listOf("Trip" to "Trip/a", "Main Album" to "loose").all { (name, cover) ->
                val shown = (album(main, name).findViewById<ImageView>(R.id.image_view).drawable as? BitmapDrawable)?.bitmap
                MemoryCacheUtils.findCachedBitmapsForImageUri("file://" + images(cover).path, ImageLoader.getInstance().memoryCache).any { it === shown }
            }
        }
        // Covers load in the background, so the test polls until each row's ImageView holds the
        // very bitmap object cached for its file URI, compared by identity.
        TestApp.waitFor(covers)
        assertTrue(covers())
    }

    @Test
    fun addPhotosThroughChooserWhenRefusedOrAlbumPicker() {
        val main = TestApp.unlockedMain().get()
        fab(main)
        choose(0)
        // Refusing the permissions makes the fab fall back to a system chooser started with
        // request code 1099.
        main.onRequestPermissionsResult(2, perms, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        val chooser = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER to 1099, chooser.intent.action to chooser.requestCode)
        val p1 = file("DCIM/p1.jpg")
        // Two items in one ClipData: both files are moved into Images without their extension,
        // their originals are deleted, and as loose files they appear only under "Main Album".
        val clip = ClipData.newRawUri("", Uri.fromFile(p1)).apply { addItem(ClipData.Item(Uri.fromFile(file("DCIM/p2.jpg")))) }
        receive(main, chooser.intent, Intent().apply { clipData = clip })
        assertEquals("DCIM/p1.jpg", images("p1").readText())
        assertTrue(images("p2").exists() && !p1.exists())
        assertEquals(setOf("Main Album"), albums(main))

        val p3 = TestApp.deviceImage("p3.png", "p3")
        // Once the permissions are granted, the same fab option starts AlbumSelectActivity with
        // request code 2000.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        fab(main)
        choose(0)
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(AlbumSelectActivity::class.java.name to 2000, picker.intent.component!!.className to picker.requestCode)
        TestApp.pick(main, picker.intent, "p3.png")
        assertTrue(images(p3.nameWithoutExtension).readText() == "p3" && !p3.exists())
    }

    @Test
    fun createAlbumRefusesEmptyAndExistingNames() {
        images("Trip").mkdirs()
        val main = TestApp.unlockedMain().get()
        // Each call opens the fab dialog, chooses "create album" and enters the name.
        val add = { name: String -> fab(main); choose(1); enter(name) }
        add("Party")
        assertEquals(setOf("Trip", "Party"), albums(main))
        add("")
        assertEquals("Please Enter Album Name", toast())
        add("Trip")
        assertEquals("Album Already exists by this name.Choose Another Name", toast())
    }

    @Test
    fun addDialogClosedWithoutPickerKeepsTheLock() {
        val controller = TestApp.unlockedMain()
        // Pausing, stopping and restarting MainActivity must bring back the PIN lock dialog, both
        // after the add dialog is cancelled and after an album has been created.
        val comeBack = { controller.pause().stop().restart(); assertTrue(TestApp.latestDialog() is PinLockDialog) }
        fab(controller.get())
        (TestApp.latestDialog() as AlertDialog).getButton(BUTTON_NEGATIVE).performClick()
        idle()
        comeBack()
        fab(controller.get())
        choose(1)
        enter("Party")
        comeBack()
    }

    @Test
    fun albumLongPressRenamesDeletesAndShowsDetails() {
        locked("Images/Trip/a")
        locked("Images/loose")
        val main = TestApp.unlockedMain().get()
        // a tap while the reload still scans opens the album that its row shows
        var scan: Runnable? = null
        // Holding on to the AsyncTask's runnable instead of running it keeps the album list in its
        // state from before the rename.
        ShadowPausedAsyncTask.overrideExecutor { scan = it }
        longPress(main, "Trip", 0)
        enter("Holiday")
        album(main, "Main Album").performClick()
        assertEquals("Main Album", shadowOf(main).nextStartedActivity.getStringExtra("folder_name"))
        // Running the held scan completes the rename reload, and all later AsyncTasks then run at
        // once on submission.
        scan!!.run()
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        assertTrue(images("Holiday/a").exists())
        assertEquals(setOf("Holiday", "Main Album"), albums(main))

        longPress(main, "Holiday", 2)
        val details = texts(TestApp.latestDialog().window!!.decorView)
        // The details dialog shows text that starts with "Path : " plus the album's full path and
        // ends with its count, "Files : 1".
        assertTrue(details.any { it.startsWith("Path : " + images("Holiday").absolutePath) && it.endsWith("Files : 1") })
        longPress(main, "Main Album", 2)
        assertEquals("Try Another Album", toast())

        // Delete asks for confirmation, and only the positive button removes the folder.
        longPress(main, "Holiday", 1)
        (TestApp.latestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(images("Holiday").exists())
        // renaming the main album gathers its loose files into a folder of that name
        longPress(main, "Main Album", 0)
        enter("Loose")
        assertTrue(images("Loose/loose").exists())
        assertEquals(setOf("Loose"), albums(main))
    }

    private fun openAlbum(main: Activity, name: String): AllImageByFolder {
        album(main, name).performClick()
        // peekNextStartedActivity leaves the intent in the queue, so the same launch is taken
        // later for result and its result can be handed back to the main screen.
        return Robolectric.buildActivity(AllImageByFolder::class.java, shadowOf(main).peekNextStartedActivity()).setup().get()
    }

    @Test
    fun openAlbumViewerSharesAndTogglesToolbar() {
        locked("Images/Trip/a")
        locked("Images/Trip/b")
        val main = TestApp.unlockedMain().get()
        val album = openAlbum(main, "Trip")
        val open = shadowOf(main).nextStartedActivityForResult
        // The title is the album name with its file count, and the viewer title is the 1-based
        // position of the second image over the total.
        assertEquals("Trip(2)", album.supportActionBar!!.title)
        rows(album, R.id.allImageByFolderRcView)[1].performClick()
        val show = shadowOf(album).nextStartedActivity
        val viewer = Robolectric.buildActivity(ShowImageActivity::class.java, show).setup().get()
        assertEquals("(2/2)", viewer.supportActionBar!!.title)

        // Sharing writes a copy to RestoredImage/share.png and sends it through a content URI with
        // authority com.bradaren, and reading that URI gives back the shown file's text.
        shadowOf(viewer).clickMenuItem(R.id.ic_share)
        val send = shadowOf(viewer).nextStartedActivity
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(Intent.ACTION_SEND to "content://com.bradaren", send.action to uri.scheme + "://" + uri.authority)
        val shown = File(show.getStringArrayListExtra("image_path")!![1]).readText()
        assertEquals(shown, storage("RestoredImage/share.png").readText())
        assertEquals(shown, viewer.contentResolver.openInputStream(uri)!!.reader().readText())

        (lay(viewer.findViewById(R.id.pager)) as ViewGroup).getChildAt(0).performClick()
        // A tap on the first pager page hides the viewer's toolbar.
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.toolbar_show_image).visibility)

        // back from the album reloads the photos tab
        images("New").mkdirs()
        album.onBackPressed()
        // The album's own result code and data are delivered to MainActivity as the answer to the
        // launch peeked when the album was opened.
        shadowOf(main).receiveResult(open.intent, shadowOf(album).resultCode, shadowOf(album).resultIntent)
        assertTrue("New" in albums(main))
    }

    @Test
    fun albumSelectionDeletesSharesMovesUnlocksAndAdds() {
        for (n in "abcde") locked("Images/Trip/$n")
        images("Other").mkdirs()
        val main = TestApp.unlockedMain().get()
        val album = openAlbum(main, "Trip")
        val grid = { rows(album, R.id.allImageByFolderRcView) }
        // The selection's ActionMode is reached through its private field by reflection, so its
        // menu actions can be invoked directly.
        val mode = AllImageByFolder::class.java.getDeclaredField("actionMode").apply { isAccessible = true }
        val act = { id: Int, done: String ->
            (mode.get(album) as ActionMode).menu.performIdentifierAction(id, 0)
            TestApp.waitFor { toast() == done }
            assertEquals(done, toast())
        }
        // A long press starts the selection and a tap adds a second row. Deleting those two leaves
        // 3 of the 5 files on disk and in the grid.
        grid()[0].performLongClick()
        grid()[1].performClick()
        act(R.id.ic_delte, "Delete complete")
        assertEquals(3 to 3, images("Trip").list()!!.size to grid().size)

        grid()[0].performLongClick()
        grid()[1].performClick()
        // Sharing the selection only shows "Coming Soon". The same two rows are then moved by
        // choosing "Other" in the dialog's list.
        act(R.id.ic_share, "Coming Soon")
        (mode.get(album) as ActionMode).menu.performIdentifierAction(R.id.ic_move, 0)
        rows(first(TestApp.latestDialog().window!!.decorView, RecyclerView::class.java)!!).first { "Other" in texts(it) }.performClick()
        TestApp.waitFor { toast() == "Move Completed" }
        // Exactly two files arrive in "Other", each renamed to the IMG_ pattern, and one row stays
        // in "Trip".
        assertTrue(images("Other").list()!!.map { it.matches(Regex("IMG_\\d{9}_\\d\\.png")) } == listOf(true, true))
        assertEquals(1, grid().size)

        grid()[0].performLongClick()
        // Unlocking restores the last image to DCIM/Camera under an IMG_ name and leaves "Trip"
        // empty.
        act(R.id.ic_unlock, "Unlock complete. Images are saved in Gallery in internal Storage")
        assertTrue(storage("DCIM/Camera").list()!!.single().startsWith("IMG_") && images("Trip").list()!!.isEmpty())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        fab(album, R.id.fab_all_image)
        val picker = shadowOf(album).nextStartedActivityForResult
        assertEquals(2000, picker.requestCode)
        // The album screen's own fab uses the picker with request code 2000, and the picked file
        // is stored as "Trip/new".
        receive(album, picker.intent, picked("DCIM/new.jpg"))
        assertTrue(images("Trip/new").exists() && grid().size == 1)
    }

    @Test
    fun videosAddListPlayUnlockDelete() {
        // Video names use '-' in place of the extension dot, as the stored "trip-mp4" shows.
        locked("Videos/clip-mp4")
        val main = TestApp.unlockedMain().get()
        main.findViewById<ViewPager>(R.id.container).currentItem = 1
        idle()
        fab(main)
        val pick = shadowOf(main).nextStartedActivityForResult
        // On the video tab, the fab starts ACTION_PICK with request code 99. The picked file is
        // moved into Videos and its original is deleted.
        assertEquals(Intent.ACTION_PICK to 99, pick.intent.action to pick.requestCode)
        val picked = file("DCIM/trip.mp4")
        receive(main, pick.intent, Intent().setData(Uri.fromFile(picked)))
        assertTrue(TestApp.appDir("Videos/trip-mp4").readText() == "DCIM/trip.mp4" && !picked.exists())
        val videos = { rows(main, R.id.videoFragmentRcView) }
        // Both the stored video and the one just added show a thumbnail bitmap.
        assertEquals(2, videos().count { (it.findViewById<ImageView>(R.id.video_view).drawable as BitmapDrawable).bitmap != null })

        videos()[0].performClick()
        val play = shadowOf(main).nextStartedActivity
        val path = play.getStringExtra("path")!!
        val player = Robolectric.buildActivity(PlayVideo::class.java, play).setup().get()
        // The player's VideoView is given the file URI of the "path" extra.
        assertEquals(Uri.fromFile(File(path)).toString(), shadowOf(first(player.window.decorView, VideoView::class.java)!!).videoURIString)

        videos()[0].performLongClick()
        choose(1)
        // Unlocking turns '-' back into '.'. For example, "trip-mp4" is restored as
        // DCIM/Camera/trip.mp4, and the vault copy is removed.
        assertTrue(storage("DCIM/Camera/" + File(path).name.replace('-', '.')).exists() && !File(path).exists())
        assertEquals(1, videos().size)
        videos()[0].performLongClick()
        choose(0)
        assertEquals(0 to 0, TestApp.appDir("Videos").list()!!.size to videos().size)
    }

    @Test
    fun menuRefreshesAndOpensSettingsAndBackDropsShareCopies() {
        // Only RestoredImage/share.png is expected to go when the main screen is left with back,
        // while kept.png stays.
        file("RestoredImage/share.png")
        val kept = file("RestoredImage/kept.png")
        val main = TestApp.unlockedMain().get()
        images("Later").mkdirs()
        // The "Later" folder made after start-up appears only once the refresh menu item reloads
        // the list.
        shadowOf(main).clickMenuItem(R.id.ic_refresh)
        assertEquals("Refreshed", toast())
        assertEquals(setOf("Later"), albums(main))
        shadowOf(main).clickMenuItem(R.id.ic_setting)
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.onBackPressed()
        assertFalse(storage("RestoredImage/share.png").exists())
        assertTrue(kept.exists() && main.isFinishing)
    }
}
