/*
 * Drives the example activity under Robolectric and checks three things: the fragment's greeting,
 * its thirty-row list and the user its view model loads. The test builds and sets up the activity,
 * then lets queued work run. It reads views through the fragment found by its tag. Row 29 is read
 * only after scrolling, because a RecyclerView binds holders just for the rows it has laid out.
 */
package org.elrofen.tycmemberapp

import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.elrofen.tycmemberapp.activities.ExampleActivity
import org.elrofen.tycmemberapp.adapters.viewholders.ExampleViewHolder
import org.elrofen.tycmemberapp.fragments.ExampleFragment
import org.elrofen.tycmemberapp.viewmodels.ExampleActivityViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExampleScreenTest : AppTest() {

    @Test
    fun exampleScreenShowsMessageAndThirtyRowsAndLoadsUserOne() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        idle()
        val view = activity.supportFragmentManager.findFragmentByTag(ExampleFragment.TAG)!!.requireView()
        assertEquals("Hello from the example activity", view.findViewById<TextView>(R.id.textExampleFragment).text.toString())

        val list = view.findViewById<RecyclerView>(R.id.recyclerViewExampleFragment)
        assertEquals(30, list.adapter!!.itemCount)
        // The cast throws when no holder is bound at that position, so a row can be read only
        // while it is laid out.
        fun row(position: Int) = (list.findViewHolderForAdapterPosition(position) as ExampleViewHolder).title.text.toString()
        assertEquals("1 item on list", row(0))
        list.scrollToPosition(29)
        idle()
        assertEquals("30 item on list", row(29))

        val model = ViewModelProvider(activity).get(ExampleActivityViewModel::class.java)
        // The user data arrives after setup, so the title and id are checked only once the live
        // data holds a value, here the user with id 1.
        waitUntil { model.userDataData.value != null }
        assertEquals("User Check the example screen", model.getTitle())
        assertEquals(1, model.userDataData.value!!.id)
    }
}
