/*
 * Copies a charity model's fields for display and marks it selected when its id equals the given
 * current charity id.
 */
package org.elrofen.tycmemberapp.viewmodels.charity

import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.models.charity.CharityModel

class CharityViewModel(charityModel: CharityModel , currentCharityID:Int) {
    var name = ""
    var websiteUrl = ""
    var id = 0
    var isSelected = false
    var bankInfoId = 0
    /**
     * Worked out on each read, so changing isSelected swaps the drawable.
     */
    val checkIcon:Int
        get(){
            return if(isSelected) R.drawable.checkmark_blue_icon
            else R.drawable.ellipse
        }

    init {
        id = charityModel.id
        name = charityModel.name
        websiteUrl = charityModel.websiteUrl
        bankInfoId = charityModel.bankInfoId
        if(id == currentCharityID){
            isSelected = true
        }
    }
}
