package org.elrofen.tycmemberapp

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.elrofen.tycmemberapp.activities.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend

/**
 * Starts the stubs/ backend with the app pointed at it, and drives HomeActivity as the app starts it.
 */
abstract class AppTest {
    lateinit var backend: StubBackend

    @Before
    fun startBackend() {
        backend = StubBackend.startForApp()
    }

    @After
    fun stopBackend() {
        backend.stop()
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    fun preferences() = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun launch(introductionSeen: Boolean = true): HomeActivity {
        if (introductionSeen) preferences().edit().putBoolean("shoudAppDisplayIntroduction", false).commit()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        return activity
    }

    /** Runs the main looper, letting the backend's answers arrive, until the condition holds. */
    fun waitUntil(timeoutMs: Long = 8000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper while its clock moves on, for animations and layout. */
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun top(activity: HomeActivity): Fragment = activity.supportFragmentManager.fragments.last()

    fun HomeActivity.topView(): View = top(this).requireView()

    /** Clicks the view with that id and lets the main looper run. */
    fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    fun HomeActivity.tap(id: Int) = window.decorView.tap(id)

    fun pullDown(layout: View) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f)
            .forEachIndexed { i, (action, y) -> layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200L * i, action, 10f, y, 0)) }
        idle()
    }

    fun openAddCard(activity: HomeActivity): View {
        activity.tap(R.id.bottom_bar_card)
        activity.topView().tap(R.id.addCardDetails)
        assertEquals("CardAddScreenFragment", top(activity).tag)
        return activity.topView()
    }

    /** Logs in through the add card screen (opened first unless on top) and returns the card screen. */
    fun logIn(activity: HomeActivity, number: String, pin: String): View {
        val screen = if (top(activity).tag == "CardAddScreenFragment") activity.topView() else openAddCard(activity)
        screen.findViewById<EditText>(R.id.cardNumber).setText(number)
        screen.findViewById<EditText>(R.id.pinNumber).requestFocus()
        screen.findViewById<EditText>(R.id.pinNumber).setText(pin)
        screen.tap(R.id.saveButton)
        waitUntil { top(activity).tag == "CardScreenFragment" }
        return activity.topView()
    }

    /** Every row the list's adapter holds, bound as the list would bind it. */
    @Suppress("UNCHECKED_CAST")
    fun holders(list: RecyclerView): List<RecyclerView.ViewHolder> {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map {
            adapter.createViewHolder(list, adapter.getItemViewType(it)).also { holder -> adapter.bindViewHolder(holder, it) }
        }
    }

    /** The shown texts of each row, joined by spaces; "" for a placeholder row. */
    fun rows(list: RecyclerView) = holders(list).map { texts(it.itemView).joinToString(" ") }

    /** The row views the list shows now. */
    fun shownRows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    /** Taps the shown row of the list showing the text. */
    fun tapRow(list: RecyclerView, text: String) {
        waitUntil { texts(list).contains(text) }
        shownRows(list).first { texts(it).contains(text) }.performClick()
        idleFor(1000)
    }

    /** Home's merchant lists hold the backend's answers, not placeholders. */
    fun homeLoaded(activity: HomeActivity) = listOf(R.id.homeScreenBestOffersRecyclerView, R.id.homeScreenNewMerchantsRecyclerView,
        R.id.homeScreenOtherMerchantsRecyclerView).all { id -> rows(activity.findViewById(id)).all(String::isNotEmpty) }

    /** A connection to the url as the app would make it: through the stub backend, redirects not followed. */
    fun connect(url: String) = (URL(url).openConnection(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", backend.port)))
        as HttpURLConnection).apply { instanceFollowRedirects = false }

    companion object {
        /** The texts of the shown views under root, in layout order. */
        fun texts(root: View): List<String> {
            if (root.visibility != View.VISIBLE) return emptyList()
            val own = if (root is TextView && root.text.isNotEmpty()) listOf(root.text.toString()) else emptyList()
            if (root !is ViewGroup) return own
            return own + (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        }
    }
}
