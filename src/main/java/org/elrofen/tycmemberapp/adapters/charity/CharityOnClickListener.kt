/*
 * Callback for a tapped charity row, which receives the item and the list the adapter is currently
 * showing.
 */
package org.elrofen.tycmemberapp.adapters.charity

import org.elrofen.tycmemberapp.viewmodels.charity.CharityViewModel

interface CharityOnClickListener {
    fun charityOnClick(charityViewModel: CharityViewModel?, currentDataDisplayOnScreen: ArrayList<CharityViewModel?>)
}
