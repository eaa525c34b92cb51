/*
 * Combines a paged charity model's page number and last-page flag with a prebuilt list of charity
 * view models.
 */
package org.elrofen.tycmemberapp.viewmodels.charity

import java.util.ArrayList

import org.elrofen.tycmemberapp.models.charity.PagedCharitiesModel

class CharityPaginationViewModel(pagedCharitiesModel: PagedCharitiesModel ,contentData:ArrayList<CharityViewModel?>) {
    var currentPage : Int = 0
    var isLastPage : Boolean = false
    var content = ArrayList<CharityViewModel?>()

    init {
        currentPage = pagedCharitiesModel.page
        isLastPage = pagedCharitiesModel.lastPage

        // Holds the caller's list itself rather than a copy.
        content = contentData
    }
}
