/*
 * Lets the user pick one of six fixed security questions and type an answer, storing both in
 * default shared preferences under "Question" and "Answer". The pattern screen checks the
 * "Question" key, so saving here stops it routing back to this screen. After saving, it opens the
 * main screen and clears the task.
 */
package com.bradaren.activities

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.bradaren.R
import com.bradaren.utils.Admob

class SequiturQuestionActivity : AppCompatActivity() {
    private lateinit var questionSpinner: Spinner
    private lateinit var answerField: EditText
    private lateinit var preferences: SharedPreferences
    /**
     * The spinner shows these strings in order and the selected one is saved verbatim, so editing
     * the text changes what gets stored.
     */
    private val questions = arrayOf("What is your nick name ?", "What is your school name ?", "What is your favourite color ?", "What is your best friend name ?",
            "what is your birth place name ?", "Which is your favourite place ?")

    override fun onCreate(savedInstanceState: Bundle?) {
        Admob.showAdSecurity(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sequrity)
        supportActionBar!!.setTitle("Set Security Question")
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        questionSpinner = findViewById(R.id.spinner)
        val adp = ArrayAdapter(this, android.R.layout.simple_list_item_1, questions)
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        questionSpinner.adapter = adp
        answerField = findViewById(R.id.edt_answer)
        findViewById<View>(R.id.btn_submit).setOnClickListener {
            val editor = preferences.edit()
            editor.putString("Answer", answerField.text.toString())
            editor.putString("Question", questionSpinner.selectedItem.toString())
            // An empty answer is stored as is; commit writes synchronously before the navigation
            // below.
            editor.commit()
            Toast.makeText(this, "Security Question is Set", Toast.LENGTH_LONG).show()
            startActivity(Intent(this, MainActivity::class.java))
            // finishAffinity closes this activity and those below it in the task, so Back from the
            // main screen does not return here.
            finishAffinity()
        }
    }
}
