/*
 * Caches the hour and percentage text views of one discount row, looked up once from the inflated
 * view when the holder is constructed.
 */
package org.elrofen.tycmemberapp.adapters.viewholders.merchantDiscount

import android.view.View
import android.widget.TextView

import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.viewholders.BaseViewHolder

class MerchantDiscountViewHolder(view: View) : BaseViewHolder(view) {
    val discountHour = view.findViewById<TextView>(R.id.discountHour)
    val discountPercentage = view.findViewById<TextView>(R.id.discountPercentage)

}
