/*
 * Caches the region name text and the checkmark icon of one region row, both found once when the
 * holder is built.
 */
package org.elrofen.tycmemberapp.adapters.viewholders.region

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.viewholders.BaseViewHolder

class RegionViewHolder(view: View) : BaseViewHolder(view) {
    val regionName = view.findViewById<TextView>(R.id.regionName)
    val checmarkIcon = view.findViewById<ImageView>(R.id.chackmarkIcon)
}
