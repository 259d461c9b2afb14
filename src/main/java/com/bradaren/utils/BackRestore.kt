package com.bradaren.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

class BackRestore {

    /**
     * Zips the whole tree under dir into zip, with entry names relative to dir. Folders get their
     * own "name/" entries so empty ones are kept. False on any failure.
     */
    fun backupfolder(dir: File, zip: File): Boolean {
        if (!dir.isDirectory) return false
        return try {
            zip.absoluteFile.parentFile?.mkdirs()
            ZipOutputStream(FileOutputStream(zip)).use { out -> addFolder(out, dir, "") }
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun addFolder(out: ZipOutputStream, folder: File, prefix: String) {
        val files = folder.listFiles() ?: throw IOException("Cannot list $folder")
        for (file in files.sortedBy { it.name }) {
            val name = prefix + file.name
            if (file.isDirectory) {
                out.putNextEntry(ZipEntry("$name/"))
                out.closeEntry()
                addFolder(out, file, "$name/")
            } else {
                out.putNextEntry(ZipEntry(name))
                FileInputStream(file).use { it.copyTo(out) }
                out.closeEntry()
            }
        }
    }

    /**
     * Unpacks every entry of zip into dir. False on any failure.
     */
    fun unzip(zip: File, dir: File): Boolean {
        return try {
            ZipInputStream(FileInputStream(zip)).use { input ->
                var entry = input.nextEntry
                while (entry != null) {
                    val target = File(dir, entry.name)
                    if (entry.isDirectory) {
                        target.mkdirs()
                    } else {
                        target.parentFile?.mkdirs()
                        FileOutputStream(target).use { input.copyTo(it) }
                    }
                    entry = input.nextEntry
                }
            }
            true
        } catch (e: Exception) {
            false
        }
    }
}
