/*
 * Checks the home view model's list rules without a server: region and category filters, ordering
 * by discount, keeping the ten nearest merchants, and when infinite scrolling asks for a page. A
 * dynamic proxy implements ApiClientInterface and answers each call by method name. The small
 * factories build merchants that differ only in the fields under test. Each test feeds them to
 * HomeScreenViewModel, calls onViewReady or refreshData, and compares titles read from its live
 * data. The last test drives InfiniteScrollListener directly, through a layout manager whose item
 * count and last visible position are plain variables.
 */
package org.elrofen.tycmemberapp

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Single
import java.lang.reflect.Proxy
import org.elrofen.tycmemberapp.adapters.helpers.InfiniteScrollListener.InfiniteScrollListener
import org.elrofen.tycmemberapp.adapters.helpers.InfiniteScrollListener.OnLoadMoreListener
import org.elrofen.tycmemberapp.backend.ApiClientInterface
import org.elrofen.tycmemberapp.managers.DataManager
import org.elrofen.tycmemberapp.managers.preferences.SharedPreferencesManager
import org.elrofen.tycmemberapp.models.MerchantModel
import org.elrofen.tycmemberapp.models.NearbyLocalsModel
import org.elrofen.tycmemberapp.models.NearbyMerchantModel
import org.elrofen.tycmemberapp.models.region.RegionModel
import org.elrofen.tycmemberapp.viewmodels.home.HomeScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.home.merchant.MerchantViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {

    /**
     * Preferences written through this application persist for the rest of the test, so the view
     * model reads what the test stored before building it.
     */
    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * The region list always puts Australia before the city, so each merchant belongs to both the
     * country and its city; the discount defaults to an empty string.
     */
    private fun merchant(title: String, city: String, category: String, discount: String = "") = MerchantModel(title, "",
        listOf(category), listOf("Australia", city), "", "", discount, listOf(), listOf(), null)

    /**
     * Every nearby merchant is in Coffee with zero coordinates, so only the title, city and
     * distance vary between them.
     */
    private fun nearby(title: String, city: String, distance: Double) = NearbyMerchantModel(title, "", listOf("Coffee"),
        listOf("Australia", city), "", "", "", listOf(), NearbyLocalsModel("", "", "", "", "", "", 0.0, 0.0), distance, null)

    /** A view model whose API answers each named call with the given list at once. */
    private fun homeViewModel(answers: Map<String, Any>): HomeScreenViewModel {
        // The proxy ignores the arguments and looks up the method name: a hit becomes Single.just
        // of that value, and a miss becomes Single.never. A call with no answer therefore never
        // emits rather than failing, and every call of one method gets the same list.
        val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ApiClientInterface::class.java)) { _, method, _ ->
            answers[method.name]?.let { Single.just(it) } ?: Single.never<Any>()
        } as ApiClientInterface
        // One SharedPreferencesManager goes to both DataManager and the view model, so values one
        // stores the other reads.
        val preferences = SharedPreferencesManager(context)
        return HomeScreenViewModel(api, context, DataManager(preferences), preferences)
    }

    /**
     * The !! makes a list that was never posted fail the test with a NullPointerException.
     */
    private fun titles(list: List<MerchantViewModel>?) = list!!.map { it.title }

    /** Best offers, new and other merchants, by title. */
    private fun HomeScreenViewModel.lists() =
        listOf(merchantsWithBestOffersData, newMerchantsData, otherMerchantData).map { titles(it.value) }

    @Test
    fun regionAndCategoryFiltersApplyToEveryListAndOthersLeaveOutTheShownOnes() {
        // The discounts 10, 20 and 5 are given out of order, so the expected C, A, B shows best
        // offers sorted by discount, lowest first.
        val best = listOf(merchant("A", "Sydney", "Coffee", "10"), merchant("B", "Melbourne", "Coffee", "20"),
            merchant("C", "Sydney", "Bakery", "5"))
        val new = listOf(merchant("D", "Sydney", "Bakery"), merchant("E", "Melbourne", "Bakery"))
        val all = best + new + listOf(merchant("F", "Sydney", "Coffee"), merchant("G", "Melbourne", "Coffee"),
            merchant("H", "Sydney", "Bakery"))
        // getRegions offers Sydney and Australia. No region is stored yet, so the model starts
        // with Australia.
        val model = homeViewModel(mapOf("getMerchantsWithBestOffers" to best, "getNewMerchants" to new, "getMerchants" to all,
            "getRegions" to listOf(RegionModel("Sydney", "sydney"), RegionModel("Australia", "australia"))))
        model.onViewReady()
        // The chosen region is both shown and stored under currentRegion.
        assertEquals("Australia", model.cityNameData.value)
        assertEquals("Australia", context.getSharedPreferences(context.packageName, 0).getString("currentRegion", ""))
        // All lists A to H, yet others hold only F, G and H: every merchant already shown in best
        // offers or new is left out.
        assertEquals(listOf(listOf("C", "A", "B"), listOf("D", "E"), listOf("F", "G", "H")), model.lists())

        model.currentRegion = "Sydney"
        model.refreshData()
        // Sydney keeps A and C, D, and F and H, since each merchant's region list must contain the
        // current region.
        assertEquals(listOf(listOf("C", "A"), listOf("D"), listOf("F", "H")), model.lists())
        model.categoryFilter = "Coffee"
        model.refreshData()
        // Coffee on top of Sydney leaves A, no new merchant and F: the two filters combine.
        assertEquals(listOf(listOf("A"), listOf(), listOf("F")), model.lists())
    }

    @Test
    fun bestOffersSortByDiscountAndNearbyKeepsTheTenNearest() {
        // Stored before the model is built, so onViewReady starts in Sydney rather than Australia.
        context.getSharedPreferences(context.packageName, 0).edit().putString("currentRegion", "Sydney").commit()
        // Twelve distances, out of order: the expected ten run from 0.5 to 9.5 ascending, dropping
        // 11.0 and 12.0.
        val distances = listOf(7.0, 0.5, 12.0, 3.0, 9.5, 1.0, 11.0, 4.0, 2.0, 8.0, 6.0, 5.0)
        // The Melbourne merchant at 0.1 km is nearer than all, yet it is absent from the expected
        // list, so nearby results also obey the current region.
        val near = distances.mapIndexed { i, km -> nearby("N$i", "Sydney", km) } + nearby("Far away", "Melbourne", 0.1)
        // The discounts "12", "5", "" and "30" are expected back as "0", "5", "12", "30". The
        // empty discount becomes "0", and the order is numeric, since text order would put "12"
        // before "5".
        val model = homeViewModel(mapOf("getMerchantsWithBestOffers" to listOf("12", "5", "", "30").map {
            merchant("D$it", "Sydney", "Coffee", it) }, "getNearbyMerchants" to near,
            "getMerchants" to listOf("N1", "N2", "Other").map { merchant(it, "Sydney", "Coffee") }))
        // Permission and an enabled GPS provider must be in place before getNearbyMerchants. The
        // simulated fix reaches the model only once the main looper runs.
        shadowOf(context).grantPermissions(ACCESS_FINE_LOCATION)
        val locationManager = context.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        model.onViewReady()
        model.getNearbyMerchants()
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("0", "5", "12", "30"), model.merchantsWithBestOffersData.value!!.map { it.discount })
        assertEquals(listOf(0.5, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.5),
            model.nearbyYourLocationMerchantsData.value!!.map { it.distance })
        // N1 at 0.5 km is among the ten nearest and so leaves others, while N2 at 12.0 km is not
        // and stays.
        assertEquals(listOf("N2", "Other"), titles(model.otherMerchantData.value))
    }

    @Test
    fun infiniteScrollAsksForTheNextPageOnceTheLastRowShows() {
        // Twenty rows with position 18 the last visible: the final row is not yet shown.
        var count = 20
        var last = 18
        val manager = object : LinearLayoutManager(context) {
            override fun getItemCount() = count
            override fun findLastVisibleItemPosition() = last
        }
        var loads = 0
        val listener = InfiniteScrollListener(manager, object : OnLoadMoreListener {
            override fun onLoadMore() { loads++ }
        })
        val scroll = { dy: Int -> listener.onScrolled(RecyclerView(context), 0, dy); loads }

        // With the last row not shown, even a long scroll asks nothing.
        assertEquals(0, scroll(30))
        last = 19
        // A zero-distance scroll asks nothing even with the last row shown.
        assertEquals(0, scroll(0))
        assertEquals(1, scroll(30))
        // While a page is loading, further scrolls add no request until setLoaded is called.
        assertEquals(1, scroll(30))
        listener.setLoaded()
        // After setLoaded, an upward scroll of 5 still triggers the next page, so any nonzero
        // distance counts.
        assertEquals(2, scroll(-5))
        listener.setLoaded()
        // Once the last page is reported, scrolling asks for nothing more.
        listener.setPageInfo(isLastPage = true, pageNumber = 3)
        assertEquals(2, scroll(30))
        listener.setPageInfo(isLastPage = false, pageNumber = 3)
        // No rows and no visible position: no request, even though the page info allows more.
        count = 0
        last = -1
        assertEquals(2, scroll(30))
    }
}
