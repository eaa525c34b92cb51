/*
 * Callback through which a scroll listener asks its owner to fetch another page.
 */
package org.elrofen.tycmemberapp.adapters.helpers.InfiniteScrollListener

interface OnLoadMoreListener {
    fun onLoadMore()
}
