package org.elrofen.tycmemberapp

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.elrofen.tycmemberapp.activities.home.HomeActivity
import org.robolectric.Shadows.shadowOf

/** AppTest with the user's steps the merchant and charity tests share. */
abstract class MemberSteps : AppTest() {
    fun top(activity: HomeActivity): Fragment = activity.supportFragmentManager.fragments.last()

    /** Idles the main looper while its clock moves on, for animations and layout. */
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Logs in through the card button's add-card screen, then closes the card screen. */
    fun logIn(activity: HomeActivity, number: String, pin: String) {
        activity.findViewById<View>(R.id.bottom_bar_card).performClick()
        idle()
        top(activity).requireView().findViewById<View>(R.id.addCardDetails).performClick()
        idle()
        val add = top(activity).requireView()
        add.findViewById<EditText>(R.id.cardNumber).setText(number)
        add.findViewById<EditText>(R.id.pinNumber).setText(pin)
        add.findViewById<EditText>(R.id.pinNumber).onEditorAction(EditorInfo.IME_ACTION_DONE)
        add.findViewById<View>(R.id.saveButton).performClick()
        waitUntil { top(activity).tag == "CardScreenFragment" }
        top(activity).requireView().findViewById<View>(R.id.cardButton).performClick()
        idleFor(1000)
    }

    /** Taps the row of the list showing the text. */
    fun tapRow(list: RecyclerView, text: String) {
        waitUntil { texts(list).contains(text) }
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }.performClick()
        idleFor(1000)
    }
}
