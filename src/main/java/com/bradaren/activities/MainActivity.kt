/*
 * Shows the app's content in a three-tab pager and imports photos, videos and documents picked
 * from other apps into folders it creates under external storage. The floating button acts on the
 * current tab. Tab 0 offers a photo or album picker or a new album folder, tab 1 opens a video
 * picker, and tab 2 checks write permission and opens a document picker. Picker results come back
 * through onActivityResult or the registered activityLauncher, and the files are copied or moved
 * into imagesDir, videosDir or documentsDir. AppUtils.flag is shared state: onStart shows the lock
 * dialog when it is true and then sets it back to true, so the floating button clears it first to
 * avoid locking when the user returns from a picker.
 */
package com.bradaren.activities

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.darsh.multipleimageselect.activities.AlbumSelectActivity
import com.darsh.multipleimageselect.models.Image
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.bradaren.R
import com.bradaren.adapters.FragmentSelectionPagerAdapter
import com.bradaren.asynks.CopyFileAsynk
import com.bradaren.asynks.CopyVideoAsynk
import com.bradaren.interfaces.SupportInterface
import com.bradaren.locks.PasswordLockDialog
import com.bradaren.locks.PatternLockDialog
import com.bradaren.locks.PinLockDialog
import com.bradaren.utils.ActualPath
import com.bradaren.utils.Admob
import com.bradaren.utils.AppTheme
import com.bradaren.utils.AppUtils
import droidninja.filepicker.FilePickerBuilder
import java.io.File
import java.util.ArrayList

class MainActivity : AppCompatActivity() {

    private var pagerAdapter: FragmentSelectionPagerAdapter? = null
    private var viewPager: ViewPager? = null
    private var tabNames: ArrayList<String>? = null
    /**
     * Set by createStorageDirectories during onCreate, together with videosDir and documentsDir;
     * the result handlers read all three with !!.
     */
    private var imagesDir: File? = null
    private  var videosDir:File?=null
    private  var documentsDir:File?=null
    /**
     * Scratch path that createStorageDirectories rebuilds for each folder; after that method
     * returns, it holds the Documents folder path.
     */
    private var storagePath: String? = null
    private var toolbar: Toolbar? = null
    private var appBar: AppBarLayout? = null
    /**
     * Shared between the document pickers and their result handlers: it is created empty before
     * FilePickerBuilder launches, appended to under request code 234, and replaced in
     * importPickedFiles.
     */
    private var selectedPaths: ArrayList<String>? = null
    /**
     * Assigned in onCreate, before onStart can call showLockDialog, which reads it with !!.
     */
    private var preferences: SharedPreferences?=null

    /**
     * Opens the multi-select album activity with a limit of 25 images; its result returns to
     * onActivityResult under request code 2000 as an "images" extra.
     */
    private fun openAlbumPicker() {
        val intent = Intent(this, AlbumSelectActivity::class.java)
        intent.putExtra("limit", 25)
        startActivityForResult(intent, 2000)
    }

    /**
     * System image chooser with multiple selection allowed, used when storage permission is
     * refused; it answers under request code 1099 with either clipData or a single data Uri.
     */
    private fun openPhotoPicker() {
        val intent = Intent()
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Photos"), 1099)
    }

    /**
     * Chooses the lock dialog from two preferences. With no lock_type but a stored password, the
     * pattern dialog opens. A lock_type of Pin, Password or Pattern opens the matching dialog.
     * With neither preference set, or any other lock_type value, nothing is shown. The Pin dialog
     * also gets the password length, for example 4 for a four-character pin.
     */
    private fun showLockDialog() {
        var lockType: String? = null
        val password: String? = preferences!!.getString("password", null)

            lockType = preferences!!.getString("lock_type", null)

        when {
            lockType==null && password!=null -> {
                PatternLockDialog(this, password).show()
            }
            lockType!=null -> {
                    when(lockType){
                        "Pin"->{
                            PinLockDialog(this, password!!,password!!.length).show()
                        }

                        "Password" -> {
                            PasswordLockDialog(this, password!!).show()
                        }

                        "Pattern" -> {
                            PatternLockDialog(this, password).show()
                        }
                    }
            }
        }
    }

    private fun onAddClicked()
    {
        // Acts on the visible tab index; any index other than 0, 1 or 2 does nothing.
        when (viewPager!!.currentItem) {
            0 -> {
                val builder = AlertDialog.Builder(this)
                // No item is preselected (-1); a tap goes straight to onAddOptionChosen with index
                // 0 for photos or 1 for a new album.
                builder.setSingleChoiceItems(arrayOf("Add Photos", "Add Album "), -1) { dialog, which ->
                    onAddOptionChosen(this, dialog, which)
                }
                // Closed without a choice, or for a new album, no picker opens and the lock is
                // asked again on return.
                builder.setNegativeButton("Cancel") { _, _ -> AppUtils.flag = true }
                builder.setOnCancelListener { AppUtils.flag = true }
                builder.setTitle("Select Option")
                builder.show()
            }
            1 -> {
                val intent = Intent()
                intent.type = "video/*"
                intent.action = Intent.ACTION_PICK
                startActivityForResult(intent, 99)
            }
            2 -> {
                // If Dexter reports WRITE_EXTERNAL_STORAGE as granted, FilePickerBuilder is used;
                // a denial or a pending rationale falls back to the system picker in
                // openDocumentPicker.
                Dexter.withContext(this)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(object : PermissionListener {
                        override fun onPermissionDenied(response: PermissionDeniedResponse) {
                            openDocumentPicker()
                        }

                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            // A fresh empty list is given to the picker as its preselection, and
                            // the request-code-234 handler appends to this same list, so paths
                            // from earlier picks are not carried over.
                            selectedPaths = ArrayList()
                            FilePickerBuilder.getInstance().setMaxCount(10).setSelectedFiles(selectedPaths!!)
                                .setActivityTheme(AppTheme.getTheme(this@MainActivity))
                                .pickFile(this@MainActivity, 234)
                        }

                        override fun onPermissionRationaleShouldBeShown(
                            permission: PermissionRequest?,
                            token: PermissionToken?
                        ) {
                            openDocumentPicker()
                        }
                    }).check()
            }
        }
    }

    /**
     * Creates an album folder under the Images folder, named after the typed text; for example,
     * typing Trips targets Images/Trips. A new name creates the folder and asks SupportInterface
     * to refresh the images. An existing name or empty text only shows a toast.
     */
    private fun createAlbum(
        editText: EditText,
        activity: MainActivity,
        dia: DialogInterface,
        i: Int
    )
    {
        if(editText.text.toString().isNotEmpty()){
            var albumPath = Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren/Images"
            albumPath=albumPath+"/"+editText.text.toString()

            val dir=File(albumPath)
            if (!dir.exists()){
                dir.mkdirs()
                SupportInterface().setAllImage()
            }
            else{
                Toast.makeText(activity,"Album Already exists by this name.Choose Another Name",Toast.LENGTH_LONG).show()

            }

        }
        else
        {
            Toast.makeText(activity,"Please Enter Album Name",Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Handles the Add choice. Index 0 opens the album picker. On Android 11 (R) and above it first
     * checks storage permissions, and only when both read and write are missing it requests them
     * under code 2, leaving onRequestPermissionsResult to choose the picker. Index 1 sets the lock
     * flag back, because no picker opens, and shows a name dialog whose Done button calls
     * createAlbum.
     */
    private fun onAddOptionChosen(
        activity: MainActivity,
        dialog: DialogInterface,
        which: Int
    )

    {
        if (which == 0)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                val hasReadPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                val hasWritePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (hasReadPermission!= PackageManager.PERMISSION_GRANTED&&hasWritePermission!= PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        2
                    )
                }
                else
                {
                    activity.openAlbumPicker()
                }
            }
            else
            {
                activity.openAlbumPicker()
            }
        }
        else if (which == 1)
        {
            AppUtils.flag = true
            val layout = activity.layoutInflater.inflate(R.layout.dialog_album, null)

            val editText = layout.findViewById<EditText>(R.id.edt_albumb_name)
            AlertDialog.Builder(activity).setTitle("Album Name")
                .setPositiveButton("Done") { dia: DialogInterface, i: Int -> createAlbum(editText, activity, dia, i) }
                .setNegativeButton("Cancel") { dialog:DialogInterface, which:Int -> onDialogCancel(dialog, which) }
                .setView(
                    layout
                ).show()
        }
        // The choice dialog is dismissed in both branches, including right after the album-name
        // dialog has been shown.
        dialog.dismiss()
    }

    private fun onDialogCancel(
        dialog: DialogInterface,
        which: Int
    )
    {

    }

    /**
     * Creates the app-specific external files folder, then Images, Videos and Documents folders
     * inside the app's Android/data folder on the external storage root, keeping their File
     * objects in the matching fields. mkdirs runs only for a missing folder, so running this on
     * every onCreate leaves existing content in place.
     */
    private fun createStorageDirectories()
    {

        var storageDir = getExternalFilesDir(null) as File
        if (!storageDir.exists())
        {
            storageDir.mkdirs()
        }

        storagePath=Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren"
        storageDir = File(storagePath!!)
        if (!storageDir.exists()) { storageDir.mkdirs() }

        storagePath = "$storagePath/Images"
        imagesDir = File(storagePath!!)
        if (!imagesDir!!.exists()) { imagesDir!!.mkdirs() }


        // storagePath is rebuilt from the root because the previous step extended it with /Images.
        storagePath=Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren"
        storagePath="$storagePath/Videos"
         videosDir= File(storagePath!!)
        if
                (!videosDir!!.exists()){videosDir!!.mkdirs()  }


        storagePath=Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren"
        storagePath="$storagePath/Documents"
        documentsDir= File(storagePath!!)
        if
                (!documentsDir!!.exists()){documentsDir!!.mkdirs()  }
    }


    /**
     * Clearing the flag before any picker opens keeps onStart from showing the lock dialog when
     * the user comes back from the external picker.
     */
    private fun onFabClick(
        activity: MainActivity,
        view: View?
    )
    {
        AppUtils.flag = false
        activity.onAddClicked()
    }


    /**
     * Dispatches on request code. Codes 2000 (album images) and 1099 (system-picker images) go to
     * CopyFileAsynk with imagesDir. Code 99 (a video) goes to CopyVideoAsynk with videosDir. Code
     * 234 (documents) renames the files into documentsDir. Cancelled results and null data match
     * no branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK && data != null)
        {
            val images = data.getParcelableArrayListExtra<Image>("images")
            CopyFileAsynk(images!!, this@MainActivity, imagesDir!!, 0).execute()
        }
        else if(requestCode == 99 && resultCode == Activity.RESULT_OK && data != null)
        {
            // Any exception while turning the Uri into a file path, including a null Uri or path,
            // is caught and printed; no copy starts in that case.
            try
            {
                val videoURI= data.data
                val videoPath=ActualPath.getPath(this,videoURI!!)

                val file = File(videoPath!!)
                if(file.exists())
                    // The copy starts only when the resolved path names an existing file.
                    CopyVideoAsynk(this@MainActivity, videosDir!!, videoPath).execute()
            }
            catch (ex:Exception) {ex.printStackTrace()}
        }
        else if (requestCode == 1099 && resultCode == RESULT_OK && data != null)
        {
            val images = ArrayList<Image>()
            // Several selections arrive in clipData and a single one in data; each resolved path
            // is wrapped in an Image with placeholder id and name, and the whole batch goes to one
            // copy task.
            if (data.clipData != null)
            {
                val count: Int? = data.clipData?.itemCount
                for (i in 0 until count!!)
                {
                    val imageUri: Uri =  data.clipData?.getItemAt(i)!!.uri
                    val path = ActualPath.getPath(this, imageUri)
                    images.add(Image(0, "", path, false))
                }
                CopyFileAsynk(images, this@MainActivity, imagesDir!!, 0).execute()
            }
            else if (data.data != null)
            {
                val imageUri: Uri = data.data!!

                val path = ActualPath.getPath(this, imageUri)
                images.add(Image(0, "", path, false))
                CopyFileAsynk(images, this@MainActivity, imagesDir!!, 0).execute()
            }
        }
        else if (requestCode == 234 && resultCode == Activity.RESULT_OK && data != null)
        {
            // Appends to the list created when the picker opened, so it holds only this pick's
            // paths.
            selectedPaths!!.addAll(data.getStringArrayListExtra("SELECTED_DOCS")!!)
            for (i in 0 until selectedPaths!!.size)
            {
                val selectedFile=File(selectedPaths!![i])
                if (selectedFile.exists())
                {
                    // Stored as "<name>-<extension>"
                    var f1 = selectedFile.name.substring(0,selectedFile.name.lastIndexOf("."))
                    var f2 = selectedFile.name.substring(selectedFile.name.lastIndexOf(".")+1)
                    val newer = "$f1-$f2"
                    // renameTo is used to move the file into documentsDir; for example, notes.txt
                    // ends up as Documents/notes-txt.
                    selectedFile.renameTo(File(documentsDir, newer))
                }
            }
            // Asks SupportInterface to reload the documents once every selected path has been
            // handled.
            SupportInterface().setDocuments()

        }
    }
    /**
     * System picker limited to eight office, PDF and text MIME types, with multiple selection
     * allowed; its result goes to importPickedFiles through activityLauncher, not to
     * onActivityResult.
     */
    private fun openDocumentPicker()
    {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"

        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf(
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/msword",
            "application/pdf",
            "text/plain",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        ))
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        activityLauncher.launch(intent)
    }

     /**
      * Registered in a field initializer, so it exists before the activity starts, as
      * registerForActivityResult requires.
      */
     private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult -> importPickedFiles(activityResult) }

    /**
     * Collects the picked Uris from clipData or data and resolves each one through the MediaStore
     * path lookup. Every path that exists is copied into documentsDir as name-extension. The
     * original is then removed through the content provider, and deleted directly if it is still
     * there. Results other than OK are ignored.
     */
    private fun importPickedFiles(activityResult: ActivityResult)
    {
        if (activityResult.resultCode == Activity.RESULT_OK) {
            selectedPaths = ArrayList<String>()
            val data = activityResult.data
            if (data?.clipData != null) {
                val count = data.clipData?.itemCount ?: 0

                for (i in 0 until count) {
                    val uri = data.clipData?.getItemAt(i)?.uri
                    if (uri != null) {
                        val path = ActualPath.getRealPathFromURIMediaStore(this, uri)
                        // A Uri with no resolvable path is stored as an empty string rather than
                        // skipped.
                        selectedPaths?.add(path ?: "")
                    }
                }
            }
            else if (data?.data != null) {
                data.data?.let { uri ->
                    val path = ActualPath.getRealPathFromURIMediaStore(this, uri)
                    selectedPaths?.add(path ?: "")
                }
            }
            for (i in 0 until selectedPaths!!.size)
            {
                val selectedFile = File(selectedPaths!![i])
                if (selectedFile.exists())
                {
                    // Stored as "<name>-<extension>", then the original is removed
                    val f1 = selectedFile.name.substringBeforeLast(".")
                    // For example, "report.final.pdf" splits at the last dot into "report.final"
                    // and "pdf", giving "report.final-pdf"; "README" gives "README-".
                    val f2 = selectedFile.name.substringAfterLast(".", "")
                    AppUtils.copyFile(selectedFile, File(documentsDir, "$f1-$f2"))
                    AppUtils.deleteViaContentProvider(this, selectedFile.absolutePath)
                    // The direct delete runs only if the content-provider delete left the file in
                    // place.
                    if (selectedFile.exists())
                        selectedFile.delete()
                }
            }
            SupportInterface().setDocuments()
        }
    }

    /**
     * Before leaving, deletes files whose names contain "share" from the RestoredImage folder on
     * the external storage root; the null check covers listFiles returning null.
     */
    override fun onBackPressed()
    {
        var photoDir=File(Environment.getExternalStorageDirectory().absolutePath + "/RestoredImage")
        if(photoDir.exists())
        {
            val fList=photoDir.listFiles()
            if (fList != null)
            {
                for (i in fList.indices)
                {
                    if (fList[i].name.contains("share"))
                        fList[i].delete()
                }
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        AppTheme.setTheme(this)
        super.onCreate(savedInstanceState)

        preferences= PreferenceManager.getDefaultSharedPreferences(this@MainActivity)


        setContentView(R.layout.activity_main)
        createStorageDirectories()

        viewPager = findViewById(R.id.container)
        // flag true makes the next onStart show the lock; theme_flag false stops onStart from
        // recreating the activity right away.
        AppUtils.flag = true
        AppUtils.theme_flag = false
        tabNames = ArrayList()
        tabNames = ArrayList(resources.getStringArray(R.array.tab_name).toList())
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        appBar = findViewById(R.id.appbar)
        val params = toolbar!!.layoutParams as AppBarLayout.LayoutParams
        // Zero scroll flags and a null behavior keep the toolbar and app bar fixed instead of
        // scrolling away with the pager content.
        params.scrollFlags = 0
        toolbar!!.layoutParams = params
        val abParams = appBar!!.layoutParams as CoordinatorLayout.LayoutParams
        abParams.behavior = null
        appBar!!.layoutParams = abParams
        // Tab titles come from the tab_name string array; once linked, TabLayout takes its tabs
        // from this adapter.
        pagerAdapter = FragmentSelectionPagerAdapter(supportFragmentManager, tabNames!!)
        viewPager!!.adapter = pagerAdapter
        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        tabLayout.setupWithViewPager(viewPager)
        val fab = findViewById<FloatingActionButton>(R.id.fab)

        fab.setOnClickListener { view -> onFabClick(this@MainActivity, view) }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        return when (item.itemId) {
            R.id.ic_setting -> {
                        startActivity(Intent(this@MainActivity, SettingActivity::class.java))
                        true
                    }
            R.id.ic_refresh -> {
                        // Image refresh is skipped on tab index 2, but the toast appears on every
                        // tab.
                        if(viewPager!!.currentItem!=2)
                            SupportInterface().setAllImage()

                        Toast.makeText(this@MainActivity, "Refreshed", Toast.LENGTH_SHORT).show()
                        true
                    }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Handles the request made in onAddOptionChosen. Results come in request order, index 0 for
     * read and index 1 for write, and the album picker opens only when both are granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 2)

        {
            if (grantResults.isNotEmpty()) {
                val readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED
                val writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED
                if (readAccepted && writeAccepted)
                {
                    openAlbumPicker()
                } else
                {
                    // Without both permissions, use the system content picker instead.
                    openPhotoPicker()
                }
            }
        }
    }

    /**
     * Runs on the first start and on every return to the activity. An ad is loaded each time, a
     * pending theme change recreates the activity, and the lock dialog shows when flag is true.
     * Both flags are then reset, so the lock is asked again next time unless onFabClick clears it
     * first.
     */
    override fun onStart() {
        super.onStart()
        Admob.loadInt(applicationContext)
        if(AppUtils.theme_flag!!)
        {
            recreate()
        }
        if(AppUtils.flag!!)
            showLockDialog()
        AppUtils.theme_flag = false
        AppUtils.flag = true

    }




}
