/*
 * Caches the image, name and discount views of a merchant item, found once at construction so
 * binding code reuses them without repeated lookups.
 */
package org.elrofen.tycmemberapp.adapters.viewholders.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.viewholders.BaseViewHolder

class MerchantViewHolder(view: View) : BaseViewHolder(view) {
    /**
     * findViewById returns null when the inflated layout lacks an id, and these fields take its
     * platform type, so a missing view fails only when it is used.
     */
    val merchantImage = view.findViewById<ImageView>(R.id.imageMerchantBestOffersAdapter)
    val merchantName = view.findViewById<TextView>(R.id.nameMerchantBestOffersAdapter)
    val discount = view.findViewById<TextView>(R.id.discountMerchantBestOffersAdapter)
}
