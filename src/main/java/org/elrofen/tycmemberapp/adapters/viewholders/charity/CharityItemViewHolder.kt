/*
 * View holder for a charity row that caches the checkmark icon and name views, so binding avoids
 * repeated findViewById lookups.
 */
package org.elrofen.tycmemberapp.adapters.viewholders.charity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.elrofen.tycmemberapp.R

class CharityItemViewHolder(view: View) : CharityViewHolder(view) {
    val checkmarkIcon: ImageView = view.findViewById(R.id.checkmarkIcon)
    val charityName: TextView = view.findViewById(R.id.charityName)
}
