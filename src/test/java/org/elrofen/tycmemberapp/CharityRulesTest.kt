/*
 * Checks the charity list rules without screens. It covers how the choose view model builds a page
 * around the chosen charity. It also covers how the adapter moves the chosen charity, adds and
 * removes a spinner row, and keeps its data on replace.
 */
package org.elrofen.tycmemberapp

import android.widget.FrameLayout
import org.elrofen.tycmemberapp.adapters.charity.CharityAdapter
import org.elrofen.tycmemberapp.adapters.charity.CharityOnClickListener
import org.elrofen.tycmemberapp.adapters.viewholders.charity.CharityItemViewHolder
import org.elrofen.tycmemberapp.adapters.viewholders.charity.CharitySpinnerViewHolder
import org.elrofen.tycmemberapp.models.charity.CharityModel
import org.elrofen.tycmemberapp.models.charity.PagedCharitiesModel
import org.elrofen.tycmemberapp.viewmodels.charity.CharityChooseScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.charity.CharityViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CharityRulesTest {
    private val charities = (1..4).map { CharityModel(it, "Charity $it", "https://c$it.example.org", 100 + it) }

    /**
     * Builds a page from charity ids, so page(1, 1, 3, 4) holds charities 1, 3 and 4 in that
     * order; the other fields are fixed.
     */
    private fun page(number: Int, vararg ids: Int) =
            PagedCharitiesModel(ids.size, 4, number, 10, 2, number == 0, number == 1, ArrayList(ids.map { charities[it - 1] }))

    /** Names in order, each with a mark when checked. */
    private fun shown(list: List<CharityViewModel?>) = list.map { if (it == null) "spinner" else it.name + if (it.isSelected) " *" else "" }

    @Test
    fun chosenCharityPinnedOnFirstPageOnly() {
        val viewModel = KoinContext.current.get(CharityChooseScreenViewModel::class.java)
        viewModel.setCurrentCharity(CharityViewModel(charities[2], 3), arrayListOf())
        // On page 0 the chosen charity 3 is moved to the top, marked, and left out of its own
        // place.
        assertEquals(listOf("Charity 3 *", "Charity 1", "Charity 2", "Charity 4"),
                shown(viewModel.createCharityPaginationViewModel(page(0, 1, 2, 3, 4), charities[2]).content))
        // On page 1 it is only left out, not pinned.
        assertEquals(listOf("Charity 1", "Charity 4"), shown(viewModel.createCharityPaginationViewModel(page(1, 1, 3, 4), charities[2]).content))
        // With no charity passed, charity 3 is still left out and nothing is pinned.
        assertEquals(listOf("Charity 1", "Charity 2"), shown(viewModel.createCharityPaginationViewModel(page(0, 1, 2, 3)).content))
    }

    @Test
    fun adapterMovesChosenCharityToTopAndShowsSpinnerRow() {
        val rows = arrayListOf<CharityViewModel?>(CharityViewModel(charities[0], 1), CharityViewModel(charities[1], 1),
                CharityViewModel(charities[2], 3), CharityViewModel(charities[3], 1))
        val adapter = CharityAdapter(rows, object : CharityOnClickListener {
            override fun charityOnClick(charityViewModel: CharityViewModel?, currentDataDisplayOnScreen: ArrayList<CharityViewModel?>) {}
        })
        adapter.updateChosenCharity(CharityViewModel(charities[2], 3))
        // The first row gives way to the chosen charity, which also leaves its own place, so rows
        // 1, 2, 3, 4 become 3 marked, 2, 4.
        assertEquals(listOf("Charity 3 *", "Charity 2", "Charity 4"), shown(adapter.getCurrentData()))

        adapter.addSpinnerAtLastPosition()
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val last = adapter.itemCount - 1
        // The spinner in the last row and the first row give different view types, so they get
        // different holders.
        assertTrue(adapter.onCreateViewHolder(parent, adapter.getItemViewType(last)) is CharitySpinnerViewHolder)
        assertTrue(adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)) is CharityItemViewHolder)
        adapter.removeSpinnerFromLastPosition()
        // Removing the spinner brings the count back to what it was before the spinner was added.
        assertEquals(last, adapter.itemCount)
        adapter.replaceData(adapter.getCurrentData())
        assertEquals(listOf("Charity 3 *", "Charity 2", "Charity 4"), shown(adapter.getCurrentData()))
    }
}
