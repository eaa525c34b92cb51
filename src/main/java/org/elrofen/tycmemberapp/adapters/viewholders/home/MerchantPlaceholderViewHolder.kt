/*
 * Caches the single image view of a merchant placeholder row, looked up once when the holder is
 * built.
 */
package org.elrofen.tycmemberapp.adapters.viewholders.home

import android.view.View
import android.widget.ImageView

import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.viewholders.BaseViewHolder

class MerchantPlaceholderViewHolder(view: View) : BaseViewHolder(view) {
    val placeholderImage = view.findViewById<ImageView>(R.id.imageMerchantPlaceholderImage)
}
