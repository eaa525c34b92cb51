/*
 * Watches a RecyclerView's scrolling and asks an OnLoadMoreListener for the next page once the
 * last visible row nears the end of the list. Each request sets a loading flag that blocks further
 * requests until the caller invokes setLoaded. setPageInfo lets the caller record the page number
 * and whether the final page has arrived, and while that flag is true no request is made.
 */
package org.elrofen.tycmemberapp.adapters.helpers.InfiniteScrollListener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class InfiniteScrollListener(
    private val linearLayoutManager: LinearLayoutManager,
    private val onLoadMoreListener: OnLoadMoreListener
) : RecyclerView.OnScrollListener() {

    /**
     * Visible threshold is the number of items left below the last visible one at which
     * the next page is requested.
     */
    private val visibleThreshold = 1
    /**
     * Set when a page is requested and kept true, suppressing every later request, until setLoaded
     * is called, so the caller must call it after each load ends, failed ones included.
     */
    private var isLoading = false
    /**
     * Stored for the caller; onScrolled does not consult it.
     */
    var currentPage = 0

    var lastPageAdded = false
    private var pauseListening = false

    fun setLoaded() {
        isLoading = false
    }

    fun setPageInfo(isLastPage: Boolean, pageNumber: Int) {
        lastPageAdded = isLastPage
        currentPage = pageNumber
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // Skips the zero-delta callback RecyclerView issues after a layout pass without scrolling,
        // so a freshly filled short list does not request a page on its own.
        if (dx == 0 && dy == 0) {
            return
        }

        val totalItemCount = linearLayoutManager.itemCount
        val lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()

        // With threshold 1, a list of 20 items requests when the last visible position is 19 (20
        // <= 19 + 1) but not at 18; an empty list never requests.
        if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold && totalItemCount != 0 && !lastPageAdded && !pauseListening) {
            isLoading = true
            onLoadMoreListener.onLoadMore()
        }
    }
}
