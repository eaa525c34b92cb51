/*
 * Holds the home screen state: it loads merchant lists (best offers, new, nearby, all) and
 * categories through the api and publishes them as LiveData. Each fetch keeps the raw list in a
 * var, publishes a copy filtered by currentRegion and categoryFilter, then calls
 * filterOtherMerchants. That call publishes merchants from the full list that none of the three
 * featured lists already shows. The region comes from shared preferences or, if none is saved,
 * from the regions endpoint. refreshData re-applies both filters to lists that are already loaded.
 */
package org.elrofen.tycmemberapp.viewmodels.home

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.elrofen.tycmemberapp.backend.ApiClientInterface
import org.elrofen.tycmemberapp.managers.DataManager
import org.elrofen.tycmemberapp.managers.location.LocationManager
import org.elrofen.tycmemberapp.managers.preferences.SharedPreferencesManagerInterface
import org.elrofen.tycmemberapp.models.CategoryModel
import org.elrofen.tycmemberapp.models.region.RegionModel
import org.elrofen.tycmemberapp.viewmodels.BaseViewModel
import org.elrofen.tycmemberapp.viewmodels.home.category.CategoryViewModel
import org.elrofen.tycmemberapp.viewmodels.home.merchant.MerchantViewModel

class HomeScreenViewModel(
    api: ApiClientInterface,
    context: Context,
    private val dataManager: DataManager,
    private val sharedPreferencesManager: SharedPreferencesManagerInterface
) : BaseViewModel(api) {

    /**
     * allCategory is both the name of the base category and the filter value that turns category
     * filtering off.
     */
    companion object {
        const val maxNearbyItems = 10
        const val allCategory = "All"
        const val allCategorySlug = "all"
        const val initRegionSlug = "australia"
    }

    /**
     * Null means no region filter; it is set by getFirstRegionName or getRegions.
     */
    var currentRegion: String? = null
    private val locationManager = LocationManager(context)

    /**
     * Matched with contains against each merchant's category; the published lists change only when
     * a fetch completes or refreshData runs.
     */
    var categoryFilter = allCategory

    val cityNameData = MutableLiveData<String>()
    /**
     * The raw, unfiltered lists are kept so refreshData can filter again without a new request.
     */
    var bestOffersItems = listOf<MerchantViewModel>()
    val merchantsWithBestOffersData = MutableLiveData<List<MerchantViewModel>>()
    var newItems = listOf<MerchantViewModel>()
    val newMerchantsData = MutableLiveData<List<MerchantViewModel>>()
    var nearbyItems = listOf<MerchantViewModel>()
    val nearbyYourLocationMerchantsData = MutableLiveData<List<MerchantViewModel>>()
    val allMerchantsData = MutableLiveData<List<MerchantViewModel>>()
    val otherMerchantData = MutableLiveData<List<MerchantViewModel>>()

    val categoriesData = MutableLiveData<ArrayList<CategoryViewModel>>()

    /**
     * getFirstRegionName runs first so a saved region is set before any response is filtered; the
     * nearby list and the city name are not requested here.
     */
    override fun onViewReady() {
        getFirstRegionName()
        getMerchantsWithBestOffers()
        getNewMerchants()
        getAllMerchants()
        getCategories()
        getCardMember()
    }

    fun getCardMember() {
        // The member model is cached in dataManager, and errors are ignored.
        launch {
            api.getAuthorizedMember().subscribe({ model ->
                dataManager.putUserModelToCache(memberModel = model)
            }, { error -> })
        }
    }

    @SuppressLint("MissingPermission")
    fun getCityName(context: Context) {
        launch {
            // retry() without a count resubscribes on every error, so a failing source is retried
            // again and again.
            locationManager.getLastLocation()
                .retry().flatMap {
                    // Geocoding runs on the io scheduler and is observed on the main thread,
                    // because LiveData.value may only be set there.
                    locationManager.getCityNameFromLocation(location = it)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retry()
                }
                .subscribe({ name -> cityNameData.value = name },
                    { error -> Log.e("locationError", error.message.orEmpty()) })
        }
    }

    fun getMerchantsWithBestOffers() {
        launch {
            api.getMerchantsWithBestOffers()
                .retry().subscribe({ response ->
                    response.forEach { model ->
                        if (model.discount.isEmpty()) {
                            // A blank discount becomes "0" so that toFloat in
                            // getFilteredBestOffers does not throw on an empty string.
                            model.discount = "0"
                        }
                    }
                    bestOffersItems = response.map { model ->
                        MerchantViewModel(merchantModel = model)
                    }

                    // This must be published before filterOtherMerchants, because that method
                    // reads merchantsWithBestOffersData to exclude these merchants.
                    merchantsWithBestOffersData.value = getFilteredBestOffers()
                    filterOtherMerchants()
                }, { error -> Log.e("connectionError", error.message.orEmpty()) })
        }
    }

    private fun getFilteredBestOffers(): List<MerchantViewModel> {
        // The region check is a substring match on the merchant's region, applied only when
        // currentRegion is set.
        var localList = bestOffersItems
        currentRegion?.let { region ->
            localList = localList.filter { it.region.contains(region) }
        }
        localList = localList.filter { it.category.contains(categoryFilter) || categoryFilter == allCategory }

        // Sorts ascending by discount truncated to an int, so "12.5" sorts as 12, below "20".
        localList = localList.sortedBy { it.discount.toFloat().toInt() }

        return localList
    }

    fun getNewMerchants() {
        launch {
            api.getNewMerchants().retry().subscribe({ response ->
                newItems = response.map { model ->
                    MerchantViewModel(model)
                }

                // The list is published before filterOtherMerchants reads it.
                newMerchantsData.value = getFilteredNew()
                filterOtherMerchants()
            }, { error -> Log.e("connectionError", error.message.orEmpty()) })
        }
    }

    private fun getFilteredNew(): List<MerchantViewModel> {
        var localList = newItems
        currentRegion?.let { region ->
            localList = localList.filter { it.region.contains(region) }
        }
        localList = localList.filter { it.category.contains(categoryFilter) || categoryFilter == allCategory }

        return localList
    }

    @SuppressLint("MissingPermission")
    fun getNearbyMerchants() {
        launch {
            locationManager.getLastLocation()
                .retry().flatMap { location ->
                    api.getNearbyMerchants(
                        latitude = location.latitude,
                        longitude = location.longitude
                    ).retry()
                }.subscribe({ response ->
                    nearbyItems = response.map { model ->
                        MerchantViewModel(model)
                    }

                    nearbyYourLocationMerchantsData.value = getFilteredNearby()
                    filterOtherMerchants()
                }, { error -> Log.e("connectionError", error.message.orEmpty()) })
        }
    }

    private fun getFilteredNearby(): List<MerchantViewModel> {
        var localList = nearbyItems
        currentRegion?.let { region ->
            localList = localList.filter { it.region.contains(region) }
        }
        localList =
            localList.filter { it.category.contains(categoryFilter) || categoryFilter == allCategory }
        // Sorted nearest first, then capped: with 14 matches, only the 10 closest are kept.
        val sortedList = localList.sortedBy { it.distance }

        return if (sortedList.size > maxNearbyItems) {
            sortedList.subList(0, maxNearbyItems)
        } else sortedList
    }

    fun getAllMerchants() {
        launch {
            api.getMerchants()
                .retry().subscribe({ response ->
                    var localList = response.map { model ->
                        MerchantViewModel(model)
                    }
                    // Only the category filter is applied here; the region filter is applied later
                    // in filterOtherMerchants.
                    localList = localList.filter { it.category.contains(categoryFilter) || categoryFilter == allCategory }
                    allMerchantsData.value = localList
                    filterOtherMerchants()
                }, { error -> Log.e("connectionError", error.message.orEmpty()) })
        }
    }

    /**
     * Matches by title. Example: all = A, B, C, D; best offers holds A; new holds B; nearby is
     * still null. Then C and D remain before the region and category filters, because `!= true`
     * treats a null list as excluding nothing.
     */
    fun filterOtherMerchants() {
        // Publishes an empty list when the full list is not loaded or is empty.
        if (allMerchantsData.value.isNullOrEmpty()) {
            otherMerchantData.value = listOf()
            return
        } else {
            val value = allMerchantsData.value!!
            var localList = value.filter {
                merchantsWithBestOffersData.value?.any { model -> model.title == it.title } != true
            }

            localList = localList.filter {
                newMerchantsData.value?.any { model -> model.title == it.title } != true
            }

            localList = localList.filter {
                nearbyYourLocationMerchantsData.value?.any { model -> model.title == it.title } != true
            }
            currentRegion?.let { region ->
                localList = localList.filter { it.region.contains(region) }
            }

            localList = localList.filter { it.category.contains(categoryFilter) || categoryFilter == allCategory }
            otherMerchantData.value = localList
        }
    }

    fun getCategories() {
        // "All" is published at once, so a selectable item exists before the network answers.
        categoriesData.value = getBaseCategories()

        launch {
            api.getCategories().retry().subscribe({ response ->
                val localList = getBaseCategories()
                val remoteList = response.map { model ->
                    CategoryViewModel(model, false)
                } as ArrayList
                if (remoteList.size > 1) {
                    remoteList.sortBy { it.name }
                }
                localList.addAll(remoteList)
                categoriesData.value = localList
            }, { error -> Log.e("connectionError", error.message.orEmpty()) })
        }
    }

    private fun getBaseCategories(): ArrayList<CategoryViewModel> {
        val resultList = arrayListOf<CategoryViewModel>()

        // isSelected is true so that "All" starts as the selected category.
        val baseFirst = CategoryViewModel(
            CategoryModel(
                name = allCategory,
                slug = allCategorySlug
            ),
            isSelected = true
        )
        resultList.add(baseFirst)

        return resultList
    }

    fun getFirstRegionName() {
        // An empty string means no region has been saved yet.
        val savedRegion = sharedPreferencesManager.getString("currentRegion", "")
        if (savedRegion.isEmpty()) {
            getRegions()
        } else {
            currentRegion = savedRegion
            // The saved region name also serves as the location label.
            cityNameData.value = savedRegion
        }
    }

    fun getRegions() {
        launch {
            api.getRegions().retry().subscribe({ response ->
                val model =
                    response.firstOrNull { it.slug == initRegionSlug } ?: response.firstOrNull()
                model?.let {
                    cityNameData.value = model.name
                    // Persisted, so the next getFirstRegionName takes the saved value and skips
                    // this request.
                    sharedPreferencesManager.putString("currentRegion", model.name)
                    currentRegion = model.name
                    // Lists that arrived before the region was known are filtered again now.
                    refreshData()

                    // The whole regions response is stored as JSON under the "regions" key.
                    cacheRegions(response)
                }
            }, { error -> Log.e("connectionError", error.message.orEmpty()) })
        }
    }

    fun cacheRegions(regions: List<RegionModel>) {
        val json = Gson().toJson(regions)
        sharedPreferencesManager.putString("regions", json)
    }

    /**
     * Marks as selected every category whose name equals pickedCategory and clears all the others;
     * categoryFilter is left unchanged.
     */
    fun setCurrentCategory(pickedCategory: String) {
        categoriesData.value?.let { localList ->
            localList.forEach { model ->
                model.isSelected = model.name == pickedCategory
            }

            // The same list instance is assigned back so that observers are notified of the
            // changed flags.
            categoriesData.value = localList
        }
    }

    fun refreshData() {
        // The null checks skip lists that have not loaded yet, so no empty list is published
        // early; those lists are filtered when their responses arrive.
        if (merchantsWithBestOffersData.value != null) {
            merchantsWithBestOffersData.value = getFilteredBestOffers()
        }
        if (newMerchantsData.value != null) {
            newMerchantsData.value = getFilteredNew()
        }
        if (nearbyYourLocationMerchantsData.value != null) {
            nearbyYourLocationMerchantsData.value = getFilteredNearby()
        }
        if (allMerchantsData.value != null) {
            filterOtherMerchants()
        }
    }
}
