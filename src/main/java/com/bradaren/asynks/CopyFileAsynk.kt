/*
 * Moves picked images into imageDir in the background. Each existing source file is copied under
 * its name without the extension, and only after a successful copy is it removed from the media
 * store and from disk. Any exception ends the loop and gives false. After the dialog is dismissed,
 * a true result refreshes the all-image list when flagValue is 0 or the album list when it is 1.
 */
package com.bradaren.asynks

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.widget.Toast
import com.darsh.multipleimageselect.models.Image
import com.bradaren.interfaces.SupportInterface
import com.bradaren.utils.AppUtils
import java.io.File

class CopyFileAsynk(
    private val images: ArrayList<Image>,

    private val context: Context,
    private val imageDir: File,
    private var flagValue: Int
) : AsyncTask<Void, Void, Boolean>() {


    private lateinit var progressDialog: ProgressDialog


    override fun onPreExecute() {
        progressDialog = ProgressDialog(context)
        progressDialog.setMessage("Locking files....")
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()
        super.onPreExecute()
    }

    override fun doInBackground(vararg p0: Void?): Boolean {

        try {
            for (i in 0..images.size - 1) {
                val file = File(images.get(i).path)
                if (file.exists()) {
                    // IMG_01.jpg is stored as IMG_01. A name with no dot makes lastIndexOf return
                    // -1, substring(0, -1) then throws, and the whole batch ends as false, leaving
                    // the files already moved in place.
                    val photoname = file.name.substring(0, file.name.lastIndexOf("."));
                    if (AppUtils.copyFile(file, File(imageDir, photoname))) {
                        /*DELETING PHOTOS FROM MEMORY CAUS WE ARE MOVING, NOT COPY*/
                        AppUtils.deleteViaContentProvider(context, file.absolutePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()


            return false;
        }

        return true;
    }

    override fun onPostExecute(flag: Boolean) {
        super.onPostExecute(flag)
        if (progressDialog.isShowing) {
            progressDialog.dismiss();
        }
        Toast.makeText(context, "Photos locked successfully", Toast.LENGTH_LONG).show()
        if (flag && flagValue==0) {
            SupportInterface().setAllImage()
        }else if(flag && flagValue==1){
            SupportInterface().setAllImageinAlbum()

        }

    }

}
