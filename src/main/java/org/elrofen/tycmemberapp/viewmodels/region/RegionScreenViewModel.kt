/*
 * Holds the region list in LiveData and marks as checked the region whose name matches the stored
 * "currentRegion". onViewReady first publishes the JSON copy cached in shared preferences under
 * "regions". It then fetches the list from the API, and if the fresh list differs it publishes and
 * re-caches it. The selected region is read and written through the same "currentRegion" key.
 */
package org.elrofen.tycmemberapp.viewmodels.region

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import org.elrofen.tycmemberapp.backend.ApiClientInterface
import org.elrofen.tycmemberapp.managers.preferences.SharedPreferencesManagerInterface
import org.elrofen.tycmemberapp.models.region.RegionModel
import org.elrofen.tycmemberapp.viewmodels.BaseViewModel

class RegionScreenViewModel(api: ApiClientInterface, private val sharedPreferencesManager: SharedPreferencesManagerInterface) : BaseViewModel(api) {

    val regionData = MutableLiveData<List<RegionModel>>()

    override fun onViewReady() {
        getRegionsFromCache()
        getRegions()
    }


    fun getRegionsFromCache() {
        val regions = sharedPreferencesManager.getString("regions", "")
        val currentRegion = sharedPreferencesManager.getString("currentRegion", "")

        if (regions.isNotEmpty()) {
            val regionsList = Gson().fromJson(regions, Array<RegionModel>::class.java).asList()

            regionsList.forEach {
                // Checked flags are recomputed from the stored name on every load, so a flag saved
                // in the cache never overrides the current selection.
                it.checked = it.name == currentRegion
            }

            regionData.value = regionsList
        }
    }

    fun getRegions() {
        launch {

            api.getRegions().retry()
                    .subscribe({
                        if (it != null) {

                            val currentRegion = sharedPreferencesManager.getString("currentRegion", "")

                            it.forEach {
                                it.checked = it.name == currentRegion
                            }

                            // The flags are set before this equality check, so a list matching the
                            // cached one, selection included, skips both the publish and the
                            // preference write.
                            if (regionData.value != it) {
                                regionData.value = it
                                cacheRegions(it)
                            }
                        }
                    }, {
                        Log.e("connectionError", it.message.orEmpty())
                    })

        }
    }

    fun cacheRegions(regions: List<RegionModel>) {
        val regionsString = Gson().toJson(regions)
        sharedPreferencesManager.putString("regions", regionsString)
    }

    fun getCurrentLocation(): String {
        return sharedPreferencesManager.getString("currentRegion", "")
    }

    /**
     * Changing this key affects the flags only on the next load; the LiveData already published is
     * not updated.
     */
    fun putNewRegionToCache(newRegion: String) {
        sharedPreferencesManager.putString("currentRegion", newRegion)
    }

}
