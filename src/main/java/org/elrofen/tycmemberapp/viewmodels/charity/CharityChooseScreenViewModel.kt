/*
 * Backs the screen where a member picks a charity. The first load fetches charity page 0 and the
 * user's card together, looks up the card's current charity, and publishes a page with that
 * charity pinned on top. Later pages, search results and local selection changes each go to their
 * own LiveData. Saving sends the selected id to the backend. chosenCharityId is shared state, set
 * by the first load or by setCurrentCharity, and other methods read it with !!, so the first load
 * has to finish before they run.
 */
package org.elrofen.tycmemberapp.viewmodels.charity

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.crashlytics.android.Crashlytics
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.backend.ApiClientInterface
import org.elrofen.tycmemberapp.managers.DataManager
import org.elrofen.tycmemberapp.models.card.CardModel
import org.elrofen.tycmemberapp.models.charity.CharityModel
import org.elrofen.tycmemberapp.models.charity.PagedCharitiesModel
import org.elrofen.tycmemberapp.models.member.UpdateSelfMemebrModel
import org.elrofen.tycmemberapp.viewmodels.BaseViewModel

class CharityChooseScreenViewModel(api: ApiClientInterface, private val dataManager: DataManager,
                                   internal val context: Context) : BaseViewModel(api) {

    val charitiesData = MutableLiveData<CharityPaginationViewModel>()
    val updateCharitiesData = MutableLiveData<ArrayList<CharityViewModel?>>()
    val searchData = MutableLiveData<CharityPaginationViewModel>()
    val isCharitySaved = MutableLiveData<Boolean>()
    private var chosenCharityId: Int? = null
    var chosenCharity: CharityModel? = null

    override fun onViewReady() {
        getCharities()
        dataManager.setUserSeenCharityChooseScreen(true)
    }

    private fun getCharities() {
        launch {
            // combineLatest runs the combiner only after both the page and the card have emitted.
            // The combiner starts its own getCharityById subscription and returns that Disposable,
            // which is why the outer subscribe ignores its values.
            Observable.combineLatest<Any, Disposable>(arrayOf(api.getCharitiesPage(0, null).toObservable(),
                    api.getUserCard().toObservable())) {
                val charitiesPage = it[0] as PagedCharitiesModel
                val model = it[1] as CardModel
                chosenCharityId = model.charityId
                // The card must carry a charityId here, or !! throws inside the combiner.
                api.getCharityById(chosenCharityId!!).subscribe({
                    chosenCharity = it
                    charitiesData.value = createCharityPaginationViewModel(charitiesPage, it)
                }, {
                    Crashlytics.logException(it)
                })
            }.subscribe({}, { Crashlytics.logException(it) })
        }
    }

    fun getCharityDataPage(page: Int, name: String?) {
        launch {
            api.getCharitiesPage(page, name).subscribe({
                // No chosen charity is passed, so even page 0 fetched here gets no pinned entry.
                charitiesData.value = createCharityPaginationViewModel(it)
            }, {
                Crashlytics.logException(it)
            })
        }
    }

    internal fun createCharityPaginationViewModel(charitiesPage: PagedCharitiesModel,
                                                  chosenCharity: CharityModel? = null): CharityPaginationViewModel {
        val charities = ArrayList<CharityViewModel?>()
        charitiesPage.content.forEach {
            // The chosen charity is dropped from every page so it can appear only once, at index 0
            // of the first page. Example: content ids [3, 7, 9] with chosen id 7 give [7, 3, 9].
            if (it.id != chosenCharityId) {
                charities.add(CharityViewModel(it, chosenCharityId!!))
            }
        }
        // The chosen charity is shown at the top of the first page
        if (charitiesPage.firstPage && chosenCharity != null) {
            charities.add(0, CharityViewModel(chosenCharity, chosenCharityId!!))
        }
        return CharityPaginationViewModel(charitiesPage, charities)
    }

    fun saveCurrentCharity() {
        if (dataManager.getMemberModelFromCache() != null) {
            // Sends the id last set by the first load or by setCurrentCharity; when no member is
            // cached, nothing is sent.
            val memberUpdate = UpdateSelfMemebrModel(chosenCharityId!!)
            launch {
                api.saveCurrentCharity(memberUpdate).subscribe({
                    makeToast(context.getString(R.string.save_charity_success))
                    isCharitySaved.value = true
                }, {
                    Crashlytics.logException(it)
                    makeToast(context.getString(R.string.save_charity_failure_info))
                })
            }
        }
    }

    internal fun makeToast(toastText: String) {
        Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show()
    }

    fun setCurrentCharity(charityViewModel: CharityViewModel,
                          currentDataDisplayOnScreen: ArrayList<CharityViewModel?>) {
        // Only local state changes here; saveCurrentCharity must be called to persist the choice.
        // The loop marks only the row whose id matches, skips null slots, and republishes the same
        // list object.
        chosenCharityId = charityViewModel.id
        chosenCharity = CharityModel(charityViewModel.id, charityViewModel.name,
                charityViewModel.websiteUrl, charityViewModel.bankInfoId)
        currentDataDisplayOnScreen.forEach {
            it?.apply {
                isSelected = this.id == chosenCharityId
            }
        }
        updateCharitiesData.value = currentDataDisplayOnScreen
    }

    fun filterCharityList(searchQuery: String) {
        launch {
            api.getCharitiesPage(0, searchQuery).subscribe({
                // Unlike paging, search pins the current choice at the top of a first page with matches.
                searchData.value = createCharityPaginationViewModel(it, chosenCharity.takeIf { _ -> it.content.isNotEmpty() })
            }, {
                Crashlytics.logException(it)
            })
        }
    }
}
