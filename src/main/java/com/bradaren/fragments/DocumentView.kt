/*
 * Shows the files in the app's Documents folder on external storage as a list and lets the user
 * open, delete or unlock each one. An AsyncTask scans the folder off the main thread and hands the
 * result to filePaths on the main thread. showDocuments then builds a DocumentAdapter over that
 * list. A tap copies the stored file to RestoredImage under a readable name and opens the copy. A
 * long press offers deletion or moving the file into the shared Documents folder with its
 * extension restored. In onResume, the loadPending and adapterPending flags decide whether to
 * rescan the folder or only rebind the list already held.
 */
package com.bradaren.fragments

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bradaren.R
import com.bradaren.activities.TextFileViewActivity
import com.bradaren.adapters.DocumentAdapter
import com.bradaren.interfaces.DocumentInterface
import com.bradaren.interfaces.SupportInterface
import com.bradaren.pdf.PDFConfig
import com.bradaren.pdf.PDFViewActivity
import com.bradaren.utils.AppUtils
import java.io.File

class DocumentView : Fragment(), DocumentInterface {
    private var rootView: View? = null
    /**
     * Absolute paths in folder-listing order. It is null until the first scan finishes, and every
     * tap, delete and unlock indexes it by adapter position.
     */
    private var filePaths: MutableList<String>? = null
    private var restoreDir: File? = null
    private var adapter: DocumentAdapter? = null
    private var loadingProgress: ProgressBar? = null
    /**
     * Both flags are set in onCreateView before onResume reads them with !!, and showDocuments
     * clears both once a list is shown.
     */
    private var loadPending: Boolean? = null
    private var adapterPending: Boolean? = null
    /**
     * Assigned in onViewCreated, so it can only be read after the view exists.
     */
    lateinit var layoutManager: LinearLayoutManager
    /**
     * Builds a new adapter over filePaths on each call and attaches it to the RecyclerView, whose
     * layout manager onViewCreated has already set. filePaths must be non-null and the view must
     * exist.
     */
    private fun showDocuments() {
        val docAdapter = DocumentAdapter(filePaths!!, requireContext(), object : DocumentAdapter.OntapListener {
            override fun onTap(position: Int) {
                // The folder is created on each tap if missing, so the copy target exists before
                // copyFile runs.
                restoreDir = File(Environment.getExternalStorageDirectory().absolutePath + "/RestoredImage")
                if (!restoreDir!!.exists()) {
                    restoreDir!!.mkdirs()
                }
                AppUtils.setFlag(false)
                val originalFile = File(filePaths!![position])
                // Stored files are named "<name>-<extension>"; rebuild a normal file name for the copy
                val actualPath = originalFile.name
                // For a stored "report-pdf", the name part is "report" and the extension is "pdf",
                // so the copy is "share_report.pdf". A name with no hyphen makes lastIndexOf
                // return -1 and substring throw.
                val actualImageName = actualPath.substring(0, actualPath.lastIndexOf("-"))
                val extension =
                    filePaths!![position].substring(filePaths!![position].lastIndexOf("-") + 1)
                var imageName = "share_$actualImageName"
                imageName = "$imageName.$extension"
                val destinationFile: File = File(restoreDir,
                    imageName)

                // A viewer is only started when the copy succeeds and always gets the copy, not
                // the stored file. A failed copy leaves the tap with no visible result.
                if (AppUtils.copyFile(originalFile, destinationFile)) {

                    try {
                        // The checks run against the whole stored path in this order, and the
                        // first match wins. A path that matches none of them is copied but not
                        // opened.
                        if (filePaths!![position].contains("-pdf")) {
                            val intent =Intent(
                                activity,
                                PDFViewActivity::class.java
                            )
                            val pdfConfig = PDFConfig()
                            pdfConfig.filepath = destinationFile.absolutePath
                            pdfConfig.setSwipeorientation(0)
                            intent.putExtra("PDFConfig", pdfConfig)
                            startActivity(intent)
                        } else if (filePaths!![position].contains("-ppt") || filePaths!![position].contains(
                                "-pptx"
                            )
                        ) {
                            // Because "-pptx" contains "-ppt", a stored "slides-pptx" takes this
                            // branch and is sent as application/vnd.ms-powerpoint. The URI
                            // authority is the package name, and the read grant lets the receiving
                            // app open the content URI.
                            val uri =FileProvider.getUriForFile(requireActivity(),requireActivity().packageName,destinationFile)
                            val intent =Intent(Intent.ACTION_VIEW)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.setDataAndType(uri, "application/vnd.ms-powerpoint")
                            startActivity(intent)
                        } else if (filePaths!![position].contains("-doc") || filePaths!![position].contains(
                                "-docx"
                            )
                        ) {
                            val uri =FileProvider.getUriForFile(requireActivity(),requireActivity().packageName,destinationFile)
                            val intent =Intent(Intent.ACTION_VIEW)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.setDataAndType(uri, "application/msword")
                            startActivity(intent)
                        } else if (filePaths!![position].contains("-txt")) {
                            val intent =
                                Intent(requireActivity(), TextFileViewActivity::class.java)
                            intent.putExtra("filePath", destinationFile.absolutePath)
                            intent.putExtra("fileName", destinationFile.name)
                            startActivity(intent)
                        } else if (filePaths!![position].contains("-xls") || filePaths!![position].contains(
                                "-xlsx"
                            )
                        ) {
                            val uri =FileProvider.getUriForFile(requireActivity(),requireActivity().packageName,destinationFile)
                            val intent =Intent(Intent.ACTION_VIEW)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.setDataAndType(uri, "application/vnd.ms-excel")
                            startActivity(intent)
                        }
                    } catch (e: Exception) {
                        // Reached when any exception is thrown while building the URI or starting
                        // the activity, not only when no app can handle the file.
                        Toast.makeText(activity,
                            "There is no app to handle this type of file.",
                            Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                }
            }

            override fun onItemLongclick(position: Int) {
                showOptionsDialog(position)
            }
        })
        // Kept so that delete and unlock can refresh the rows after they change filePaths.
        adapter = docAdapter
        val docView = requireView().findViewById<RecyclerView>(R.id.documentViewRcView)
        docView.setAdapter(docAdapter)
        // Clearing both flags here makes a later onResume rebind the existing list instead of
        // rescanning.
        loadingProgress!!.visibility = View.GONE
        loadPending = false
        adapterPending = false
    }

    /**
     * onPreExecute shows the spinner, and doInBackground lists the folder off the main thread.
     * onPostExecute then publishes the result and calls showDocuments on the main thread.
     */
    private fun loadDocuments() {
        object : AsyncTask<Void?, Void?, Void?>() {
            // The scan fills its own list; filePaths, which the shown adapter and its taps index,
            // takes it only in onPostExecute.
            private val scanned: MutableList<String> = ArrayList()
            protected override fun onPreExecute() {
                super.onPreExecute()
                loadingProgress!!.visibility = View.VISIBLE
            }

            protected override fun doInBackground(vararg voids: Void?): Void? {
                val file =
                    File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren/Documents")
                // listFiles returns null when the folder is missing or unreadable, which leaves
                // the scan empty so an empty list is shown.
                val list = file.listFiles()
                if (list != null) {
                    for (i in list.indices) {
                        scanned.add(list[i].absolutePath)
                    }
                }
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                filePaths = scanned
                loadingProgress!!.visibility = View.GONE
                showDocuments()
            }
        }.execute()
    }

    private fun showOptionsDialog(position: Int) {
        // The listener receives the array index, so 0 runs delete and 1 runs unlock. Reordering
        // this array changes which action each item triggers.
        val items = arrayOf<CharSequence>("Delete File", "Unlock File")
        val dialogBuilder =AlertDialog.Builder(requireActivity())
        dialogBuilder.setTitle("Select Option")
        dialogBuilder.setItems(items) { dialog, which ->
            when (which) {
                0 ->                     onDeleteClicked(position)
                1 ->                     onUnlockClicked(position)
            }
        }
        dialogBuilder.show()
    }

    private fun onDeleteClicked(position: Int) {
        val activity = requireActivity()
        AlertDialog.Builder(activity)
            .setMessage("Delete this file ?")
            .setPositiveButton("Yes") { dialog, which ->
                run {
                    // The list and the view only change when the file is present, so a file that
                    // is already gone stays listed.
                    val file = File(filePaths!![position])
                    if (file.exists()) {
                        file.delete()
                        filePaths!!.removeAt(position)
                        adapter!!.notifyDataSetChanged()
                    }
                }
            }
            .setNegativeButton("No", { dialogInterface, i -> })
            .show()
    }

    private fun onUnlockClicked(position: Int) {
        // Unlocked files go to the public Documents folder, outside the app folder that the scan
        // reads. A moved file therefore no longer belongs in the list.
        val file = File(Environment.getExternalStorageDirectory().absolutePath + "/Documents")
        if (!file.exists()) {
            file.mkdirs()
        }
        val newFile = File(filePaths!![position])
        // This uses the same split as a tap, so a stored "notes-txt" becomes "notes.txt" in
        // Documents.
        val actualFileName = newFile.name.substring(0, newFile.name.lastIndexOf("-"))
        // Unlike the tap branches, ppt/pptx, doc/docx and xls/xlsx are told apart with endsWith. A
        // stored "slides-pptx" therefore fails the "-ppt" test and is restored as "slides.pptx".
        // pdf and txt still use contains.
        if (filePaths!![position].contains("-pdf")) {
            val imageFile = File(file, "$actualFileName.pdf")
            newFile.renameTo(imageFile)
        } else if (filePaths!![position].endsWith("-ppt")) {
            val imageFile = File(file, "$actualFileName.ppt")
            newFile.renameTo(imageFile)
        } else if (filePaths!![position].endsWith("-pptx")) {
            val imageFile = File(file, "$actualFileName.pptx")
            newFile.renameTo(imageFile)
        } else if (filePaths!![position].endsWith("-doc")) {
            val imageFile = File(file, "$actualFileName.doc")
            newFile.renameTo(imageFile)
        } else if (filePaths!![position].endsWith("-docx")) {
            val imageFile = File(file, "$actualFileName.docx")
            newFile.renameTo(imageFile)
        } else if (filePaths!![position].contains("-txt")) {
            val imageFile = File(file, "$actualFileName.txt")
            newFile.renameTo(imageFile)
        } else if (filePaths!![position].endsWith("-xls")) {
            val imageFile = File(file, "$actualFileName.xls")
            newFile.renameTo(imageFile)
        } else if (filePaths!![position].endsWith("-xlsx")) {
            val imageFile = File(file, "$actualFileName.xlsx")
            newFile.renameTo(imageFile)
        }
        // A file of no listed type, or whose rename failed, stays locked and listed.
        if (newFile.exists()) {
            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show()
            return
        }
        // Runs only once the stored file is gone from its old path, so filePaths and the shown
        // rows stay in step with the folder.
        filePaths!!.removeAt(position)
        adapter!!.notifyDataSetChanged()
        Toast.makeText(
            activity,
            "Unlock complete. File is saved in Documents folder in Internal Storage of Device",
            Toast.LENGTH_LONG
        ).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SupportInterface(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_document, container, false)
        // Every new view starts with loadPending true. A retained instance whose filePaths
        // survived still reaches showDocuments in onResume without a rescan.
        loadPending = true
        adapterPending = false
        loadingProgress = rootView!!.findViewById(R.id.loading_progress)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // On the first view, loadPending is true and filePaths is null, so it scans. After
        // showDocuments, both flags are false, so a later resume rebinds the same list. After
        // setAllDocuments, adapterPending is true, so a resume before that scan ends starts
        // another scan.
        if (!loadPending!! || filePaths != null) {
            if (!adapterPending!!) {
                if (filePaths != null) {
                    showDocuments()
                }
                return
            }
        }
        loadDocuments()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val v = requireView().findViewById<RecyclerView>(R.id.documentViewRcView)
        // The layout manager and divider are set once per view; the adapter arrives later from
        // showDocuments.
        v.setHasFixedSize(true)
        layoutManager =LinearLayoutManager(requireContext())
        v.setLayoutManager(layoutManager)
        v.addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))
    }

    /**
     * Sets both flags before scanning, so an onResume during the scan rescans rather than
     * rebinding the old list.
     */
    override fun setAllDocuments() {
        loadPending = true
        adapterPending = true
        loadDocuments()
    }
}
