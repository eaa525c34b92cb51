/*
 * Shows a paged list of charities and a search box over it, lets the user pick one and save it,
 * then returns to the basic fragment once the save is reported. Data flows from LiveData on
 * CharityChooseScreenViewModel into observers that feed two CharityAdapter lists: the main list
 * and the search-result list. Which list is visible decides where new pages go and which
 * InfiniteScrollListener asks for the next page through onLoadMore. The view model's
 * filterCharityList and getCharityDataPage fill the lists, and setCurrentCharity and
 * saveCurrentCharity record the pick.
 */
package org.elrofen.tycmemberapp.fragments.charity

import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_charity_choose_screen.*

import org.jetbrains.annotations.NotNull
import org.koin.android.viewmodel.ext.android.viewModelByClass
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.charity.CharityAdapter
import org.elrofen.tycmemberapp.adapters.charity.CharityOnClickListener
import org.elrofen.tycmemberapp.adapters.helpers.InfiniteScrollListener.InfiniteScrollListener
import org.elrofen.tycmemberapp.adapters.helpers.InfiniteScrollListener.OnLoadMoreListener
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.utils.ext.hideKeyboard
import org.elrofen.tycmemberapp.viewmodels.charity.CharityChooseScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.charity.CharityPaginationViewModel
import org.elrofen.tycmemberapp.viewmodels.charity.CharityViewModel

class CharityChooseScreenFragment : BaseFragment(), CharityOnClickListener, OnLoadMoreListener {

    companion object {

        val TAG = CharityChooseScreenFragment::class.java.simpleName
        /**
         * Used as whole seconds by the search debounce: toLong() drops the fraction, so 1.0 gives
         * 1 second and 1.5 would also give 1.
         */
        var searchDebounce = 1.0
            private set

        fun newInstance(): CharityChooseScreenFragment {
            return CharityChooseScreenFragment()
        }
    }

    override fun getLayout(): Int = R.layout.fragment_charity_choose_screen

    private val charityChooseScreenViewModel by viewModelByClass(CharityChooseScreenViewModel::class)

    private lateinit var infiniteScrollListener: InfiniteScrollListener
    private lateinit var linearLayoutManager: LinearLayoutManager

    // Adapters
    private var charityAdapter: CharityAdapter? = null
    private var charitySearchAdapter: CharityAdapter? = null

    // search charity listener
    private lateinit var searchInfiniteScrollListener: InfiniteScrollListener
    private lateinit var searchLinearLayoutManager: LinearLayoutManager

    override fun onFragmentReady() {
        // Observers and text listeners are set up before onViewReady, so the first data the view
        // model publishes has an observer waiting.
        initDataObservers()
        initSearchQuery()
        initSearchKeyboardButton()
        initButtonListeners()
        charityChooseScreenViewModel.onViewReady()
    }

    private fun initDataObservers() {

        charityChooseScreenViewModel.charitiesData.observe(this, Observer { charities ->
            charities?.let {
                // setScreenUiVisibility has just made charitiesRecyclerView visible, so
                // showCharities called from here always takes its main-list branch.
                setScreenUiVisibility()
                showCharities(it)
            }
        })

        // check back to previous page if is saved
        charityChooseScreenViewModel.isCharitySaved.observe(this, Observer { isSaved ->
            isSaved?.let {
                if (it) {
                    // Only a true value navigates back. False or null leaves the screen as it is.
                    getFragmentCommunicationInterface()?.backToBasicFragment()
                }
            }
        })

        // The update goes to whichever list is on screen. For the main list,
        // toggleResultView(true) also hides the spinner that the search listener may have shown.
        charityChooseScreenViewModel.updateCharitiesData.observe(this, Observer { list ->
            list?.let { charities ->
                if (charitiesRecyclerView.visibility == View.VISIBLE) {
                    charityAdapter?.updateData(charities)
                    toggleResultView(true)
                } else {
                    charitySearchAdapter?.updateData(charities)
                }
            }
        })

        charityChooseScreenViewModel.searchData.observe(this, Observer { charities ->

            // check if it is no result data
            val content = charities?.content

            // An empty reply shows noResultInfo; any match goes to the result list.
            if (!content.isNullOrEmpty()) {
                // A reply with at least one item goes here. A null reply or empty content falls to
                // the else branch.
                showSearchData(charities)

            } else {
                this.charitiesSearchResultRecyclerView.visibility = View.GONE
                this.noResultInfo.visibility = View.VISIBLE
                this.spinner.visibility = View.GONE
            }
        })
    }

    /**
     * A null selection is ignored. Otherwise the view model gets the chosen item and the list
     * currently on screen.
     */
    override fun charityOnClick(charityViewModel: CharityViewModel?, @NotNull currentDataDisplayOnScreen: ArrayList<CharityViewModel?>) {
        charityViewModel?.let {
            charityChooseScreenViewModel.setCurrentCharity(charityViewModel, currentDataDisplayOnScreen)
        }
    }

    /**
     * The first search result builds the search adapter, its layout manager and its scroll
     * listener. Later results replace the adapter contents instead of appending, so each new query
     * starts a fresh list. The !! relies on the caller having checked that content is non-empty.
     */
    private fun showSearchData(paginationViewModel: CharityPaginationViewModel?) {

        if (charitySearchAdapter == null) {

            charitySearchAdapter = CharityAdapter(paginationViewModel!!.content, this)

            searchLinearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            initSearchInfiniteScrollListener(paginationViewModel)
            initCharitiesSearchRecyclerView()

        } else {
            charitySearchAdapter?.let {
                it.removeSpinnerFromLastPosition()
                searchInfiniteScrollListener.setLoaded()
                // The spinner row is removed and the listener marked loaded before the data is
                // swapped, so the new rows don't sit behind a leftover spinner.
                it.replaceData(paginationViewModel!!.content)
                searchInfiniteScrollListener.setPageInfo(paginationViewModel.isLastPage, paginationViewModel.currentPage)
            }
        }

        charitiesRecyclerView.visibility = View.GONE
        charitiesSearchResultRecyclerView.visibility = View.VISIBLE
        this.spinner.visibility = View.GONE
    }

    /**
     * The first page creates the main adapter. Later pages are appended through updatePageData.
     */
    private fun showCharities(charities: CharityPaginationViewModel) {

        if (charitiesRecyclerView.visibility == View.VISIBLE) {
            if (charityAdapter == null) {
                charityAdapter = CharityAdapter(charities.content, this)
                linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                initInfiniteScrollListener(charities)
                initCharitiesRecyclerView()
            } else {
                updatePageData(charities)
            }

        } else {
            // When the main list is hidden and search results are shown, pages from charitiesData
            // are appended to the search adapter.
            if (charitiesSearchResultRecyclerView.visibility == View.VISIBLE) {
                updateSerachPageData(charities)
            }
        }

    }

    /**
     * The listener gets this fragment as its OnLoadMoreListener, so scrolling near the end calls
     * onLoadMore. Page info tells it the current page and whether more pages exist.
     */
    private fun initInfiniteScrollListener(charities: CharityPaginationViewModel) {
        infiniteScrollListener = InfiniteScrollListener(linearLayoutManager, this)
        infiniteScrollListener.setPageInfo(charities.isLastPage, charities.currentPage)
        infiniteScrollListener.setLoaded()
    }

    private fun initCharitiesRecyclerView() {
        this.charitiesRecyclerView.addOnScrollListener(infiniteScrollListener)
        this.charitiesRecyclerView.layoutManager = linearLayoutManager
        this.charitiesRecyclerView.adapter = this.charityAdapter
    }

    private fun initCharitiesSearchRecyclerView() {
        this.charitiesSearchResultRecyclerView.addOnScrollListener(searchInfiniteScrollListener)
        this.charitiesSearchResultRecyclerView.layoutManager = searchLinearLayoutManager
        this.charitiesSearchResultRecyclerView.adapter = this.charitySearchAdapter
    }

    private fun initSearchInfiniteScrollListener(charities: CharityPaginationViewModel?) {
        searchInfiniteScrollListener = InfiniteScrollListener(searchLinearLayoutManager, this)
        searchInfiniteScrollListener.setPageInfo(charities!!.isLastPage, charities.currentPage)
        searchInfiniteScrollListener.setLoaded()
    }

    /**
     * The spinner row is dropped first so the appended page follows the last real item. Page info
     * is then advanced, for example from page 1 to 2.
     */
    private fun updatePageData(charities: CharityPaginationViewModel) {
        charityAdapter?.let { adapter ->
            adapter.removeSpinnerFromLastPosition()
            infiniteScrollListener.setLoaded()
            adapter.addData(charities.content)
            infiniteScrollListener.setPageInfo(charities.isLastPage, charities.currentPage)
        }
    }

    private fun updateSerachPageData(charities: CharityPaginationViewModel) {
        charitySearchAdapter?.let { searchAdapater ->
            searchAdapater.removeSpinnerFromLastPosition()
            searchInfiniteScrollListener.setLoaded()
            searchAdapater.addData(charities.content)
            searchInfiniteScrollListener.setPageInfo(charities.isLastPage, charities.currentPage)
        }
    }

    private fun setScreenUiVisibility() {
        this.spinner.visibility = View.GONE
        this.charitiesRecyclerView.visibility = View.VISIBLE
        this.saveButton.visibility = View.VISIBLE
    }

    /**
     * The first subscription runs on every text change. It hides both lists and the no-result text
     * and shows the spinner. If the text is cleared while the field has focus, it brings back the
     * main list and reapplies the chosen charity.
     */
    private fun initSearchQuery() {
        RxTextView.textChanges(this.searchQuery)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { text ->
                    toggleResultView(false)
                    this.charitiesSearchResultRecyclerView.visibility = View.GONE
                    this.noResultInfo.visibility = View.GONE
                    if (text.length == 0 && this.searchQuery.hasFocus()) {
                        this.charitiesRecyclerView.visibility = View.VISIBLE
                        this.charitiesRecyclerView.requestFocus()
                        if (charitiesRecyclerView.visibility == View.VISIBLE) {
                            this.spinner.visibility = View.GONE

                            updateChosenCharity()
                        }
                    }
                }

        // skip(1) drops the emission that RxTextView makes for the current text on subscribe.
        // debounce waits for 1 second of no typing and emits on a background scheduler, so
        // observeOn moves the result back to the main thread. Empty text does not start a filter.
        RxTextView.textChanges(this.searchQuery)
                .skip(1)
                .debounce(searchDebounce.toLong(), TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.isNotEmpty()) {
                        charityChooseScreenViewModel.filterCharityList(it.toString())
                    }
                }
    }

    private fun initSearchKeyboardButton() {
        this.searchQuery.setOnEditorActionListener { _, actionId, _ ->
            var handled = false
            // Only the search key is consumed: it clears focus and hides the keyboard. Any other
            // action returns false so default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                this.searchQuery.clearFocus()
                this.searchQuery.hideKeyboard()
                handled = true
            }
            return@setOnEditorActionListener handled
        }
    }

    fun initButtonListeners() {
        this.saveButton.setOnClickListener {
            charityChooseScreenViewModel.saveCurrentCharity()
        }
    }

    /**
     * The spinner and the main list are shown as alternatives: one is visible while the other is
     * gone.
     */
    private fun toggleResultView(isVisible: Boolean) {
        if (isVisible) {
            this.spinner.visibility = View.GONE
            this.charitiesRecyclerView.visibility = View.VISIBLE
        } else {
            this.spinner.visibility = View.VISIBLE
            this.charitiesRecyclerView.visibility = View.GONE
        }
    }

    private fun updateChosenCharity() {
        charityAdapter?.let {

            // chosenCharity must be set here, or !! throws. The adapter gets a new
            // CharityViewModel built from that model and its id.
            this.charityChooseScreenViewModel.chosenCharity!!.let { charityModel ->
                it.updateChosenCharity(CharityViewModel(charityModel, charityModel.id))
            }
        }
    }

    /**
     * Each visible list asks for its own next page. A spinner row is appended, then page
     * currentPage + 1 is requested, for example 3 after page 2. The main list passes null as the
     * query, and the search list passes the current search text.
     */
    override fun onLoadMore() {
        // load more data
        if (this.charitiesRecyclerView.visibility == View.VISIBLE) {
            this.charityAdapter?.addSpinnerAtLastPosition()
            val page = infiniteScrollListener.currentPage + 1
            charityChooseScreenViewModel.getCharityDataPage(page, null)
        }

        if (this.charitiesSearchResultRecyclerView.visibility == View.VISIBLE) {
            this.charitySearchAdapter?.addSpinnerAtLastPosition()
            val page = searchInfiniteScrollListener.currentPage + 1
            charityChooseScreenViewModel.getCharityDataPage(page, this.searchQuery.text.toString())
        }
    }

    override fun onDestroyView() {
        // The keyboard is hidden while the searchQuery view still exists, before super tears the
        // view down.
        this.searchQuery.hideKeyboard()
        super.onDestroyView()
    }
}
