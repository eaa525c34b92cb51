/*
 * Caches the name, distance and discount text views of a nearby merchant row; the name and
 * discount ids are the same ones the search result holder uses.
 */
package org.elrofen.tycmemberapp.adapters.viewholders.home

import android.view.View
import android.widget.TextView

import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.viewholders.BaseViewHolder

class NearbyMerchantSearchScreenViewHolder(view: View) : BaseViewHolder(view) {
    val merchantName = view.findViewById<TextView>(R.id.merchantName)
    val distanceToMerchant = view.findViewById<TextView>(R.id.distanceToMerchant)
    val discount = view.findViewById<TextView>(R.id.merchantDiscount)
}
