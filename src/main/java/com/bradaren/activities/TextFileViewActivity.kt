/*
 * Shows a text file in an editable field, titled by the "fileName" extra and read from the
 * "filePath" extra. Every edit updates currentText, which can be compared with originalText, but
 * nothing in this class writes the text back to disk.
 */
package com.bradaren.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.bradaren.R

import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

class TextFileViewActivity : AppCompatActivity() {
    private var currentText: String? = null
    private var filePath: String? = null
    private lateinit var editor: EditText
    private var originalText: String? = null
    /**
     * Reads one byte per call into a buffer and decodes it with the platform default charset. An
     * IOException mid-read returns the bytes read so far, while FileNotFoundException from opening
     * reaches the caller.
     */
    private fun readFile(filePath: String): String {
        val inputStream: InputStream = FileInputStream(filePath)
        val byteStream = ByteArrayOutputStream()
        try {
            var i = inputStream.read()
            while (i != -1) {
                byteStream.write(i)
                i = inputStream.read()
            }
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return byteStream.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_textview)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        editor = findViewById(R.id.txt_file_data)
        val intent = intent
        val fileName = intent.getStringExtra("fileName")
        supportActionBar!!.setTitle(fileName)
        filePath = intent.getStringExtra("filePath")
        try {
            // Requires the "filePath" extra. A missing file leaves the field empty.
            editor.setText(readFile(filePath!!))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        // Captured after setText, so it holds the loaded text, or an empty string when the file
        // could not be opened.
        originalText = editor.text.toString()
        currentText = originalText
        editor.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                currentText = s.toString()
            }
        })
    }

    /**
     * Closes the screen without saving any edits.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

}
