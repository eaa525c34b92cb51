package org.elrofen.tycmemberapp

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.elrofen.tycmemberapp.activities.home.HomeActivity
import org.junit.After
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
