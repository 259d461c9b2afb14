/*
 * Robolectric tests that drive the app's lock screens through their real views and judge each
 * outcome three ways: by the shared-preference keys "password", "lock_type", "Question" and
 * "Answer", by the latest toast, and by which activity was started next. The private helpers are
 * shared by every test. setLock opens SetLockActivity, next and nextIs take the next started
 * intent, draw turns a digit string into a touch gesture on the 3x3 pattern grid, and enter fills
 * the two-field PIN or password dialog. Both next and nextIs remove the intent they read from the
 * shadow's queue, so each started activity can be checked only once.
 */
package com.bradaren

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.os.Process
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.bradaren.activities.CalculaterActivity
import com.bradaren.activities.ChangePasswordActvity
import com.bradaren.activities.MainActivity
import com.bradaren.activities.PatternLockActvity
import com.bradaren.activities.SequiturQuestionActivity
import com.bradaren.activities.SetLockActivity
import com.bradaren.locks.MaterialLockView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LockTest {
    /**
     * Runs before each test, so every test starts from the device state that TestApp.setUpDevice()
     * prepares.
     */
    @Before
    fun setUp() = TestApp.setUpDevice()

    /**
     * A getter rather than a stored value, so TestApp.prefs is read again on every access instead
     * of once when the test object is built.
     */
    private val prefs get() = TestApp.prefs

    private fun setLock(): SetLockActivity {
        // setup() takes the activity through create, start and resume before TestApp.idle() is
        // called and the activity is returned.
        val activity = Robolectric.buildActivity(SetLockActivity::class.java).setup().get()
        TestApp.idle()
        return activity
    }

    /** Opens the next screen the activity started, as Android would. */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // nextStartedActivity removes the intent from the queue, so a later call sees the activity
        // started after this one.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // Building from the started intent itself passes its extras to the new screen, as a real
        // launch would.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Checks only the class of the next started activity, and consumes that intent just as next
     * does.
     */
    private fun nextIs(from: Activity, type: Class<*>) =
        assertEquals(type.name, shadowOf(from).nextStartedActivity.component!!.className)

    /** Drags across the dots of a MaterialLockView, given as their numbers 1-9. */
    private fun draw(view: MaterialLockView, cells: String) {
        // Every event of the gesture shares this one timestamp as both down time and event time.
        val time = SystemClock.uptimeMillis()
        fun event(action: Int, cell: Char): MotionEvent {
            // Digits '1' to '9' map to index 0 to 8 in rows of three. For example, '6' gives n =
            // 5, so column 5 % 3 = 2 and row 5 / 3 = 1, and the point lands at x = 2.5 * width / 3
            // and y = 1.5 * height / 3, the centre of the middle-right dot.
            val n = cell - '1'
            return MotionEvent.obtain(time, time, action, (n % 3 + 0.5f) * view.width / 3, (n / 3 + 0.5f) * view.height / 3, 0)
        }
        // Down on the first dot, one move per further dot, then up on the last one. A one-digit
        // string sends down and up on the same dot with no moves, and an empty string throws at
        // cells[0].
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cells[0]))
        for (cell in cells.drop(1)) view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cell))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cells.last()))
        TestApp.idle()
    }

    /**
     * Collects EditTexts depth first in child order, so index 0 and 1 are the first two fields in
     * layout order. EditText is checked before ViewGroup, and any other view adds nothing.
     */
    private fun fields(root: View): List<EditText> = when (root) {
        is EditText -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { fields(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** Opens the PIN or password dialog with its button, fills its two fields and presses Ok. */
    private fun enter(button: View, first: String, second: String) {
        button.performClick()
        // Assumes the click showed an AlertDialog holding at least two EditTexts. The second is
        // the confirmation field, which the mismatch toast in the tests depends on.
        val dialog = TestApp.latestDialog() as AlertDialog
        val edits = fields(dialog.window!!.decorView)
        edits[0].setText(first)
        edits[1].setText(second)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestApp.idle()
    }

    /**
     * Returns null when no toast has been shown yet.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Compares password and lock type as one pair, so a failed assertion shows both stored values
     * together.
     */
    private fun assertStored(password: String, lockType: String) =
        assertEquals(password to lockType, prefs.getString("password", null) to prefs.getString("lock_type", null))

    /** Each entry (first field, second field, toast) is refused with its toast and stores nothing. */
    private fun refuses(button: View, vararg entries: Triple<String, String, String>) {
        for ((first, second, message) in entries) {
            enter(button, first, second)
            assertEquals(message, toast())
        }
        // Only the "password" key is checked to still be empty after all the refused entries.
        assertNull(prefs.getString("password", null))
    }

    @Test
    fun patternIsSetByDrawingThenQuestionIsAsked() {
        val activity = setLock()
        activity.findViewById<View>(R.id.btn_pattrn_lock).performClick()
        val pattern = next(activity, PatternLockActvity::class.java)
        // "1236" runs along the top row and then down to the middle-right dot, and it is stored as
        // that digit string with type "Pattern".
        draw(pattern.findViewById(R.id.pattern), "1236")
        assertStored("1236", "Pattern")
        nextIs(pattern, SequiturQuestionActivity::class.java)
    }

    @Test
    fun pinIsSetAfterItsEntryChecks() {
        val activity = setLock()
        val button = activity.findViewById<View>(R.id.btn_pin_lock)
        // Refused in order: an empty entry, a non-digit entry, then two entries that differ.
        refuses(button, Triple("", "", "Empty Pin is Not Acceptable, Try Again"),
            Triple("12a", "12a", "Please Enter Only Digits.Try Again"),
            Triple("1234", "4321", "Confirm Password does not match.Try Again"))
        // A stored question makes a successful PIN lead straight to MainActivity. The password and
        // pattern tests store no question, and they go on to SequiturQuestionActivity instead.
        prefs.edit().putString("Question", "What is your nick name ?").commit()
        enter(button, "1234", "1234")
        assertStored("1234", "Pin")
        nextIs(activity, MainActivity::class.java)
    }

    @Test
    fun passwordIsSetAfterItsEntryChecks() {
        val activity = setLock()
        val button = activity.findViewById<View>(R.id.btn_password_lock)
        refuses(button, Triple("", "", "Empty Password is Not Acceptable, Try Again"),
            Triple("secret", "secrets", "Confirm Password does not match.Try Again"))
        enter(button, "secret", "secret")
        assertStored("secret", "Password")
        nextIs(activity, SequiturQuestionActivity::class.java)
    }

    @Test
    fun calculatorSetsItsDigitsAsThePin() {
        val activity = setLock()
        activity.findViewById<View>(R.id.btn_Calculater).performClick()
        val calculator = next(activity, CalculaterActivity::class.java)
        val root = calculator.window.decorView
        // Keys are found by the text passed to TestApp.find. Pressing "=" with nothing entered is
        // refused with the empty-PIN toast.
        TestApp.find(root, "=")!!.performClick()
        assertEquals("Empty Pin is Not Acceptable, Try Again", toast())
        // "9" is typed and then cleared with "C", so only "4" and "2" make up the stored PIN "42".
        for (key in listOf("9", "C", "4", "2", "=")) TestApp.find(root, key)!!.performClick()
        assertStored("42", "Pin")
        nextIs(calculator, SequiturQuestionActivity::class.java)
    }

    @Test
    fun storageAccessIsAskedAndRefusalCloses() {
        val app = RuntimeEnvironment.getApplication()
        // MODE_ERRORED for all-files access makes SetLockActivity ask for it through the settings
        // screen, started for a result.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        val activity = setLock()
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, asked.intent.action)
        // While access is missing, the lock buttons are absent from the screen.
        assertNull(activity.findViewById(R.id.btn_pin_lock))
        // Handing back RESULT_CANCELED from the settings screen leads to the storage toast and
        // closes the activity.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, Intent())
        assertEquals("Allow permission for storage Access.", toast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun storedLockGoesStraightToMain() {
        // A stored password alone, with no lock type, is enough for SetLockActivity to skip to
        // MainActivity and finish.
        prefs.edit().putString("password", "1234").commit()
        val activity = setLock()
        nextIs(activity, MainActivity::class.java)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun securityQuestionIsStoredThenMainOpens() {
        val activity = Robolectric.buildActivity(SequiturQuestionActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.edt_answer).setText("bob")
        activity.findViewById<View>(R.id.btn_submit).performClick()
        // Only the answer is typed here, yet the question text is also expected in the preferences
        // after submitting.
        assertEquals("bob", prefs.getString("Answer", null))
        assertEquals("What is your nick name ?", prefs.getString("Question", null))
        nextIs(activity, MainActivity::class.java)
    }

    @Test
    fun pinUnlockRefusesAWrongPin() {
        prefs.edit().putString("password", "1234").putString("lock_type", "Pin").commit()
        // Opening MainActivity with a stored PIN shows the unlock dialog, which
        // TestApp.latestDialog() then returns.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        TestApp.idle()
        val lock = TestApp.latestDialog()
        // The dialog judges the PIN after four digits: a wrong one brings a toast and keeps the
        // dialog showing, the right one dismisses it.
        for (digit in "1111") TestApp.click(lock, digit.toString())
        assertEquals("Wrong Password.Try Again", toast())
        assertTrue(lock.isShowing)
        for (digit in "1234") TestApp.click(lock, digit.toString())
        assertFalse(lock.isShowing)
    }

    @Test
    fun passwordUnlockRefusesAWrongPasswordAndBackCloses() {
        prefs.edit().putString("password", "secret").putString("lock_type", "Password").commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestApp.idle()
        val lock = TestApp.latestDialog()
        val field = lock.findViewById<EditText>(R.id.edt_password)
        field.setText("wrong")
        lock.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("Password is wrong", toast())
        assertTrue(lock.isShowing)
        // Back on the lock dialog finishes MainActivity itself. The same dialog object is shown
        // again to check that the right password still dismisses it.
        lock.onBackPressed()
        assertTrue(main.isFinishing)
        field.setText("secret")
        lock.show()
        lock.findViewById<View>(R.id.btn_submit).performClick()
        assertFalse(lock.isShowing)
    }

    @Test
    fun patternUnlockWithoutLockType() {
        // No lock type is stored, yet the dialog shown holds the pattern view. "159" is the
        // diagonal from top-left to bottom-right, and the wrong "123" leaves the dialog showing.
        prefs.edit().putString("password", "159").commit()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        TestApp.idle()
        val lock = TestApp.latestDialog()
        val view = lock.findViewById<MaterialLockView>(R.id.pattern)
        draw(view, "123")
        assertTrue(lock.isShowing)
        draw(view, "159")
        assertFalse(lock.isShowing)
    }

    @Test
    fun forgotPasswordAsksTheStoredQuestion() {
        prefs.edit().putString("password", "1234").putString("lock_type", "Pin").commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestApp.idle()
        val lock = TestApp.latestDialog()
        // With no question stored, "Forgot Password?" only shows a toast and opens no question
        // dialog.
        TestApp.click(lock, "Forgot Password?")
        assertEquals("Set Security Question First from Setting Screen", toast())
        prefs.edit().putString("Question", "What is your nick name ?").putString("Answer", "bob").commit()
        // Each pass opens the question dialog again. The wrong answer "tom" shows a toast, while
        // "bob" clears the stored password, reopens SetLockActivity and finishes MainActivity.
        for (answer in listOf("tom", "bob")) {
            TestApp.click(lock, "Forgot Password?")
            val ask = TestApp.latestDialog() as AlertDialog
            assertTrue(TestApp.find(ask.window!!.decorView, "What is your nick name ?") != null)
            fields(ask.window!!.decorView)[0].setText(answer)
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            TestApp.idle()
            if (answer == "tom") assertEquals("Wrong Answer", toast())
        }
        assertNull(prefs.getString("password", null))
        nextIs(main, SetLockActivity::class.java)
        assertTrue(main.isFinishing)
        assertEquals("Set New Password", toast())
    }

    @Test
    fun changeLockSetsANewPatternPinOrPassword() {
        prefs.edit().putString("password", "1234").putString("lock_type", "Pin").commit()
        // The PIN button still refuses non-digits here. A password is then stored at once with the
        // "Password Changed" toast, with no further screen in between.
        val change = Robolectric.buildActivity(ChangePasswordActvity::class.java).setup().get()
        enter(change.findViewById(R.id.btn_pin_lock), "12a", "12a")
        assertEquals("Please Enter Only Digits.Try Again", toast())
        enter(change.findViewById(R.id.btn_password_lock), "new", "new")
        assertEquals("Password Changed", toast())
        assertStored("new", "Password")
        // The pattern is drawn in a dialog rather than a separate activity. "7415" goes from
        // bottom-left up the left column to the top-left dot, then to the centre, and storing it
        // finishes the change screen.
        change.findViewById<View>(R.id.btn_pattrn_lock).performClick()
        TestApp.idle()
        draw(TestApp.latestDialog().findViewById(R.id.pattern), "7415")
        assertStored("7415", "Pattern")
        assertTrue(change.isFinishing)
    }
}
