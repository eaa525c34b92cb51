/*
 * Loads merchants for a search screen into two LiveData streams, one for merchants near the device
 * and one for text-search results. Each path wraps the API results in MerchantViewModel, publishes
 * them on success and logs failures. The nearby path reads the last device location, requests
 * merchants around it, sorts them by distance and keeps at most maxNearbyItems.
 */
package org.elrofen.tycmemberapp.viewmodels.search

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import org.elrofen.tycmemberapp.backend.ApiClientInterface
import org.elrofen.tycmemberapp.managers.location.LocationManager
import org.elrofen.tycmemberapp.viewmodels.BaseViewModel
import org.elrofen.tycmemberapp.viewmodels.home.merchant.MerchantViewModel

class SearchScreenViewModel(api: ApiClientInterface) : BaseViewModel(api) {

    companion object {
        const val maxNearbyItems = 10
    }

    val nearbyYourLocationMerchantsData = MutableLiveData<List<MerchantViewModel>>()
    val searchResultData = MutableLiveData<List<MerchantViewModel>>()
    private lateinit var locationManager: LocationManager

    override fun onViewReady() {}

    @SuppressLint("MissingPermission")
    fun getNearbyMerchants(context: Context) {
        // A new LocationManager is built from the given context on each call; this is the only
        // place the lateinit field is assigned.
        locationManager = LocationManager(context)

        launch {
            locationManager.getLastLocation()
                    .retry()
                    .flatMap { api.getNearbyMerchants(it.latitude, it.longitude).retry() }
                    .subscribe({ merchants ->
                        var vm = ArrayList<MerchantViewModel>()
                        for (m in merchants) {
                            vm.add(MerchantViewModel(m))
                        }
                        vm.sortBy { it.distance }

                        // With 25 results sorted ascending by distance, only the 10 closest
                        // remain; the subList view is copied into a new ArrayList.
                        if (vm.size > maxNearbyItems)
                            vm = ArrayList(vm.subList(0, maxNearbyItems))

                        nearbyYourLocationMerchantsData.value = vm
                    }, {
                        Log.e("connectionError", it.message.orEmpty())
                    })
        }
    }

    fun searchFroMerchants(query: String) {
        launch {
            // Unlike the nearby path, this request has no retry, so a single failure goes straight
            // to the error log.
            api.search(query)
                    .subscribe({ merchants ->
                        val vm = ArrayList<MerchantViewModel>()
                        for (m in merchants)
                            vm.add(MerchantViewModel(m))

                        searchResultData.value = vm
                    }, {
                        Log.e("connectionError", it.message.orEmpty())
                    })
        }
    }

}
