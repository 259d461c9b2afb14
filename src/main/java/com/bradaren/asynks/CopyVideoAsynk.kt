/*
 * Moves one video into videoDir in the background, behind a progress dialog, then refreshes the
 * video list through SupportInterface.setAllVideos whatever the result. The source is deleted
 * through the content provider and from disk only after copyFile reports success; any exception
 * gives false.
 */
package com.bradaren.asynks

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import com.bradaren.interfaces.SupportInterface
import com.bradaren.utils.AppUtils
import java.io.File

class CopyVideoAsynk(private val context: Context, private val videoDir: File, private val videoPath: String) :

    AsyncTask<Void, Void, Boolean>(){

    private lateinit  var progressDialog: ProgressDialog

    override fun onPreExecute() {
        progressDialog = ProgressDialog(context);
        progressDialog.setTitle("Locking Video....")
        progressDialog.setMessage("This may take few seconds according to file size")

        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()
        super.onPreExecute()
    }

    override fun doInBackground(vararg p0: Void?): Boolean {

        try {
            val file = File(videoPath);

           // The extension is kept in the name after a hyphen instead of a dot, e.g. clip.mp4
           // becomes clip-mp4. A name with no dot makes substring throw, and the task returns
           // false.
           val videoName= file.name.substring(0, file.name.lastIndexOf(".")) + "-"+file.name.substring(file.name.lastIndexOf(".")+1);

            if (AppUtils.copyFile(file, File(videoDir, videoName))) {

                /*DELETING VIDEO FROM MEMORY CAUS WE ARE MOVING, NOT COPY*/
                AppUtils.deleteViaContentProvider(context, file.absolutePath);
                if (file.exists()) {
                    file.delete();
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
        if (progressDialog.isShowing){
            progressDialog.dismiss()
        }

        SupportInterface().setAllVideos()
    }
}
