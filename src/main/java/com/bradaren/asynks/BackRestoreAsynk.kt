/*
 * Backs up or restores the app's data folder on external storage in the background, behind a
 * progress dialog that cannot be cancelled. With flagDecide 0 it clears the cache subfolder,
 * deletes any old zip in Download and zips the data folder there through BackRestore.backupfolder.
 * With any other value it searches all of external storage for photo_video_loceker_Backup.zip,
 * empties the data folder and unzips the file into it. The Boolean from BackRestore becomes the
 * result, which onPostExecute turns into a dialog or an error toast.
 */
package com.bradaren.asynks

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Environment
import android.widget.Toast
import com.bradaren.activities.SettingActivity
import com.bradaren.utils.BackRestore
import java.io.File

class BackRestoreAsynk(private var flagDecide: Int, private val context: Context)

    :AsyncTask<Void, Void, Boolean>() {


    private var backupZipPath:String? = null


    var sourcePath =
        Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.bradaren";
    var destinationPath = Environment.getExternalStorageDirectory().absolutePath+ "/Download/photo_video_loceker_Backup.zip";
    private lateinit  var progressDialog: ProgressDialog


    /**
     * The Boolean from deleteRecursive is ignored, so a failed delete does not stop the backup.
     */
    private fun clearCache() { deleteRecursive(File(sourcePath+ File.separator + "cache")) }

    /**
     * Deletes depth-first, children before their directory, since File.delete removes only an
     * empty directory. It stops at the first child that cannot be deleted and returns false; null
     * or a path that does not exist also gives false.
     */
    private fun deleteRecursive(dir: File?): Boolean {

        if (dir != null && dir.isDirectory()) {
            for (file in dir.list())
                if (!deleteRecursive(File(dir, file))) return false
            return dir.delete()
        }
        else if (dir != null && dir.isFile()) return dir.delete()
        return false
    }

    override fun onPreExecute() {
        progressDialog = ProgressDialog(context);
        progressDialog.setTitle("Please wait")
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setMessage("This may take 1-2 minutes according to photos and videos available in Locker.")
        progressDialog.setCancelable(false)
        progressDialog.show()
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: Void?): Boolean {

    // flag stays false when no backup is found, so that path shows both the No Backup Found toast
    // and the error toast.
    var flag:Boolean =false

        if (flagDecide==0)
        {
            // back up
            clearCache()
            if(File(destinationPath).exists()){
                File(destinationPath).delete()
            }

             flag = BackRestore().backupfolder(File(sourcePath), File(destinationPath))
        }
        else{

            val sdcard = Environment.getExternalStorageDirectory()
            // findBackupFile sets backupZipPath as a side effect; it stays null when nothing
            // matches.
            findBackupFile(sdcard);
            if (backupZipPath!=null)
            {

            // The top-level entries of the data folder, with all they hold, are deleted before the
            // backup is unpacked into it.
            val list = File(sourcePath).listFiles()
            if (list!=null){

                list.forEach {

                        if (it.exists()) {
                            deleteRecursive(it)
                        }
                }
            }



            // restore
             flag = BackRestore().unzip(File(backupZipPath), File(sourcePath))
}else{



                (context as SettingActivity).runOnUiThread { Toast.makeText(context, "No Backup Found", Toast.LENGTH_LONG).show() }

            }

        }

        return flag
    }

    /**
     * Walks the tree depth-first. The break ends only the loop of the current directory, so a
     * later match elsewhere overwrites an earlier one and the last match found wins.
     */
    private fun findBackupFile(dir: File) {
        val files = dir.listFiles()
        if (files != null) {
            for (i in files.indices) {
                if (files[i].isDirectory) {
                    findBackupFile(files[i])
                } else {
                    if(files[i].name== "photo_video_loceker_Backup.zip"){

                      backupZipPath=files[i].absolutePath
                        break
                    }

                }
            }
        }
    }

    override fun onPostExecute(aBoolean: Boolean) {
        super.onPostExecute(aBoolean)
        progressDialog.dismiss()
        if (aBoolean){
            if (flagDecide==0){

                AlertDialog.Builder(context).setMessage("Backup is created in Download Folder by the name of\nphoto_video_loceker_Backup.zip").setPositiveButton("Ok",{ dialogInterface: DialogInterface, i: Int -> dialogInterface.dismiss() }).show()

                // backup complete
            }else{

                AlertDialog.Builder(context).setTitle("Restore complete").setMessage("Please Restart App Again or Refresh from Main Screen").setPositiveButton("Ok", { dialogInterface: DialogInterface, i: Int ->  dialogInterface.dismiss() }).show()
            }

        }else{

            Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show()


        }

    }

}
