/*
 * Caches the name and discount text views of a merchant search result row, looked up once when the
 * holder is created.
 */
package org.elrofen.tycmemberapp.adapters.viewholders.home

import android.view.View
import android.widget.TextView

import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.viewholders.BaseViewHolder

class MerchantSearchResultViewHolder(view: View) : BaseViewHolder(view) {
    val merchantName = view.findViewById<TextView>(R.id.merchantName)
    val discount = view.findViewById<TextView>(R.id.merchantDiscount)
}
