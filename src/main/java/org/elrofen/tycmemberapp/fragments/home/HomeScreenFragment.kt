/*
 * Builds the home screen: a category strip, a horizontal best-offers list, two-column grids for
 * new, nearby and other merchants, and a city label. onFragmentReady first subscribes to the
 * fragment's HomeScreenViewModel LiveData and to the activity-wide FragmentSharedViewModel. It
 * then fills every section with an empty list and finally calls onViewReady. Each observer sends a
 * non-empty list to a show method, which builds a fresh adapter, and sends an empty list to a
 * no-result helper. Category taps and location changes write the new filter or region into the
 * view model and call refreshData, so fresh results come back through the same observers.
 */
package org.elrofen.tycmemberapp.fragments.home

import android.Manifest
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_home_screen.*
import org.koin.android.viewmodel.ext.android.viewModel
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.activities.home.HomeActivity
import org.elrofen.tycmemberapp.adapters.helpers.CategoryOnClickListener
import org.elrofen.tycmemberapp.adapters.helpers.MerchantOnClickListener
import org.elrofen.tycmemberapp.adapters.home.CategoryAdapter
import org.elrofen.tycmemberapp.adapters.home.MerchantAdapter
import org.elrofen.tycmemberapp.adapters.home.itemDecorator.GridLayoutEqualSpacingDecorator
import org.elrofen.tycmemberapp.adapters.home.itemDecorator.LinearLayoutEqualSpacingItemDecorator
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.fragments.merchant.MerchantDetailScreenFragment
import org.elrofen.tycmemberapp.fragments.region.RegionScreenFragment
import org.elrofen.tycmemberapp.fragments.search.SearchScreenFragment
import org.elrofen.tycmemberapp.viewmodels.home.HomeScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.home.category.CategoryViewModel
import org.elrofen.tycmemberapp.viewmodels.home.merchant.MerchantViewModel
import org.elrofen.tycmemberapp.viewmodels.shared.FragmentSharedViewModel

class HomeScreenFragment : BaseFragment(), CategoryOnClickListener, MerchantOnClickListener {

    /**
     * Injected through Koin's viewModel delegate, which resolves it lazily on first access.
     */
    private val homeScreenViewModel: HomeScreenViewModel by viewModel()
    /**
     * Stays null until the first category list arrives. After that the same adapter is kept, so
     * later lists go through updateData instead of replacing the adapter.
     */
    private var categoryAdapter: CategoryAdapter? = null

    /**
     * Taken from the activity's ViewModelProviders store, so any other fragment using the same
     * activity gets this same instance. It must be assigned before initPermissionObserver and
     * getCityName observe it.
     */
    private lateinit var sharedViewModel: FragmentSharedViewModel
    private lateinit var parentActivity: HomeActivity

    /**
     * Passed unchanged as the outer spacing to every item decorator built here, with
     * insideMerchantItemsMargin as the spacing between items.
     */
    private val outsideMerchantItemsMargin = 16
    private val insideMerchantItemsMargin = 6

    companion object {
        val TAG = HomeScreenFragment::class.java.simpleName

        fun newInstance(): HomeScreenFragment {
            return HomeScreenFragment()
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_home_screen
    }

    /**
     * Requires API 23 because it calls isPermissionNotGranted. The steps run in a fixed order:
     * parentActivity is assigned before any show method can run, because those methods read its
     * applicationContext. Observers are registered before onViewReady so the first results have a
     * receiver. If the fragment has no activity, the method throws instead of showing anything.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onFragmentReady() {
        activity?.let {
            sharedViewModel = ViewModelProviders.of(it).get(FragmentSharedViewModel::class.java)
            parentActivity = activity as HomeActivity

            parentActivity.setBottomMenuVisibility(true)

            initButtonListeners()
            initUI()
            initPermissionObserver()

            // A missing location permission shows the enable-access panel instead of the nearby
            // grid. Otherwise the grid is cleared to an empty list and nearby merchants are
            // requested.
            if (isPermissionNotGranted()) {
                showNearbyYourLocationSection(false)
            } else {
                showNearbyYourLocationSection(true)
                showNearbyYourLocationMerchants(listOf())
                homeScreenViewModel.getNearbyMerchants()
            }

            // Seeding each section with an empty list gives every RecyclerView its layout manager,
            // adapter and decoration before real data arrives. These calls also make the sections
            // visible and hide their no-result text.
            showMerchantsWithBestOffers(listOf())
            showNewMerchants(listOf())
            showOtherMerchants(listOf())

            homeScreenViewModel.onViewReady()
        } ?: run {
            throw Exception("Invalid Activity")
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun isPermissionNotGranted(): Boolean {
        return (
            (activity!!.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PERMISSION_GRANTED) ||
                (activity!!.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PERMISSION_GRANTED)
        )
    }

    fun initButtonListeners() {
        enableAccessButton.setOnClickListener { permissionButtonOnClick() }
        searchBar.setOnClickListener { searchBarOnClick() }
        location.setOnClickListener { locationOnClick() }
    }

    /**
     * Does nothing when there is no fragment communication interface; the same holds for the other
     * navigation handlers here.
     */
    fun searchBarOnClick() {
        getFragmentCommunicationInterface()?.let {
            it.openNewFragmentWithCustomAnimation(
                SearchScreenFragment.newInstance(),
                SearchScreenFragment.TAG, true
            )
        }
    }

    /**
     * Shows exactly one of the two views: the nearby grid when isVisible is true, otherwise the
     * permission-access panel.
     */
    fun showNearbyYourLocationSection(isVisible: Boolean) {
        if (isVisible) {
            homeScreenNearbyYourLocationRecyclerView.visibility = View.VISIBLE
            locationPermissionAccessSection.visibility = View.GONE
        } else {
            homeScreenNearbyYourLocationRecyclerView.visibility = View.GONE
            locationPermissionAccessSection.visibility = View.VISIBLE
        }
    }

    fun locationOnClick() {
        getFragmentCommunicationInterface()?.let {
            it.openNewFragmentWithCustomAnimation(
                RegionScreenFragment.newInstance(), RegionScreenFragment.TAG, true
            )
        }
    }

    /**
     * Reacts to any non-null value from the shared view model, without reading the value itself.
     * It reveals the nearby grid, clears it and requests nearby merchants, which is the same path
     * onFragmentReady takes when permission is already granted.
     */
    fun initPermissionObserver() {
        sharedViewModel.isPermissionGranted.observe(this, Observer {
            it?.let {
                locationPermissionAccessSection.visibility = View.GONE
                showNearbyYourLocationSection(true)
                showNearbyYourLocationMerchants(listOf())
                homeScreenViewModel.getNearbyMerchants()
            }
        })
    }

    fun permissionButtonOnClick() {
        getFragmentCommunicationInterface()?.let {
            it.askForPermissions()
        }
    }

    /**
     * Only registers LiveData observers tied to this fragment's lifecycle; nothing is fetched
     * here. getCityName also subscribes to location changes from the shared view model.
     */
    fun initUI() {
        getNewMerchants()
        getMerchantsWithBestOffers()
        getNearbyYourMerchants()
        getOtherMerchants()
        getCategories()
        getCityName()
    }

    fun showLocationInfo(cityName: String) {
        location.text = cityName
        location.visibility = View.VISIBLE
        location_image.visibility = View.VISIBLE
    }

    /**
     * Builds a new MerchantAdapter on every call. The decoration is added only while the count is
     * zero, so spacing does not stack. For example, the empty seed call and a later data call
     * together leave exactly one decorator.
     */
    fun showMerchantsWithBestOffers(merchantsList: List<MerchantViewModel>) {
        val adapter = MerchantAdapter(
            merchantsList,
            parentActivity.applicationContext,
            this,
            isBestOffer = true
        )

        homeScreenBestOffersRecyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        homeScreenBestOffersRecyclerView.adapter = adapter

        if (homeScreenBestOffersRecyclerView.itemDecorationCount == 0) {
            context?.let {
                val decor = LinearLayoutEqualSpacingItemDecorator(
                    outsideMerchantItemsMargin,
                    insideMerchantItemsMargin, it
                )
                homeScreenBestOffersRecyclerView.addItemDecoration(decor)
            }
        }

        homeScreenBestOffersRecyclerView.visibility = View.VISIBLE
        bestOffersNoResultInfo.visibility = View.GONE
    }

    /**
     * Two-column grid that follows the same one-decorator rule as the best-offers list.
     */
    fun showNewMerchants(merchantsList: List<MerchantViewModel>) {
        val adapter = MerchantAdapter(
            merchantsList,
            parentActivity.applicationContext,
            this
        )

        homeScreenNewMerchantsRecyclerView.layoutManager =
            GridLayoutManager(context, 2)
        homeScreenNewMerchantsRecyclerView.adapter = adapter

        if (homeScreenNewMerchantsRecyclerView.itemDecorationCount == 0) {
            context?.let {
                val decor = GridLayoutEqualSpacingDecorator(
                    outsideMerchantItemsMargin,
                    insideMerchantItemsMargin, it
                )
                homeScreenNewMerchantsRecyclerView.addItemDecoration(decor)
            }
        }

        homeScreenNewMerchantsRecyclerView.visibility = View.VISIBLE
        newMerchantNoResultInfo.visibility = View.GONE
    }

    /**
     * Unlike the other sections, this one shows a header instead of a no-result message. An empty
     * result hides the whole section through hideOtherMerchantsSection.
     */
    fun showOtherMerchants(merchantsList: List<MerchantViewModel>) {
        val adapter = MerchantAdapter(
            merchantsList,
            parentActivity.applicationContext,
            this
        )

        homeScreenOtherMerchantsRecyclerView.layoutManager =
            GridLayoutManager(context, 2)
        homeScreenOtherMerchantsRecyclerView.adapter = adapter

        if (homeScreenOtherMerchantsRecyclerView.itemDecorationCount == 0) {
            context?.let {
                val decor = GridLayoutEqualSpacingDecorator(
                    outsideMerchantItemsMargin,
                    insideMerchantItemsMargin, it
                )
                homeScreenOtherMerchantsRecyclerView.addItemDecoration(decor)
            }
        }

        homeScreenOtherMerchantsRecyclerView.visibility = View.VISIBLE
        otherMerchantsHeader.visibility = View.VISIBLE
    }

    /**
     * Called both with empty lists, to clear the grid when permission is gained, and with fetched
     * nearby merchants.
     */
    fun showNearbyYourLocationMerchants(merchantsList: List<MerchantViewModel>) {
        val adapter = MerchantAdapter(
            merchantsList,
            parentActivity.applicationContext,
            this
        )

        homeScreenNearbyYourLocationRecyclerView.layoutManager =
            GridLayoutManager(context, 2)
        homeScreenNearbyYourLocationRecyclerView.adapter = adapter

        if (homeScreenNearbyYourLocationRecyclerView.itemDecorationCount == 0) {
            context?.let {
                val decor = GridLayoutEqualSpacingDecorator(
                    outsideMerchantItemsMargin,
                    insideMerchantItemsMargin, it
                )
                homeScreenNearbyYourLocationRecyclerView.addItemDecoration(decor)
            }
        }

        homeScreenNearbyYourLocationRecyclerView.visibility = View.VISIBLE
        nearbyYourLocationNoResultInfo.visibility = View.GONE
    }

    /**
     * The first call creates the adapter and sets up the horizontal list. Later calls only pass
     * the new list to updateData.
     */
    fun showCategories(categoryList: java.util.ArrayList<CategoryViewModel>) {
        categoryAdapter?.let {
            it.updateData(categoryList)
        } ?: run {
            categoryAdapter = CategoryAdapter(categoryList, this)
            categoryRecyclerView.layoutManager = LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false
            )
            categoryRecyclerView.adapter = categoryAdapter
            categoryRecyclerView.setHasFixedSize(true)
        }
    }

    /**
     * A null emission is ignored. An empty list switches to the no-result text, so emitting an
     * empty list followed by two merchants shows the text first and then the list again.
     */
    fun getMerchantsWithBestOffers() {
        homeScreenViewModel.merchantsWithBestOffersData
            .observe(this, Observer { merchants ->
                merchants?.let { merchantList ->
                    if (!merchantList.isNullOrEmpty()) {
                        showMerchantsWithBestOffers(merchantList)
                    } else {
                        showMerchantBestOffersNoResultInfo()
                    }
                }
            })
    }

    /**
     * Same handling as the best-offers list, but for the new-merchants grid.
     */
    fun getNewMerchants() {
        homeScreenViewModel.newMerchantsData
            .observe(this, Observer { merchants ->
                merchants?.let { merchantList ->
                    if (!merchantList.isNullOrEmpty()) {
                        showNewMerchants(merchantList)
                    } else {
                        showNewMerchantsNoResultInfo()
                    }
                }
            })
    }

    /**
     * Same handling for the nearby grid, which shows its own no-result text when the list is
     * empty.
     */
    fun getNearbyYourMerchants() {
        homeScreenViewModel.nearbyYourLocationMerchantsData
            .observe(this, Observer { merchants ->
                merchants?.let { merchantList ->
                    if (!merchantList.isNullOrEmpty()) {
                        showNearbyYourLocationMerchants(merchantList)
                    } else {
                        showNearbyYourLocationNoResultInfo()
                    }
                }
            })
    }

    /**
     * An empty list hides both the header and the grid instead of showing a message.
     */
    fun getOtherMerchants() {
        homeScreenViewModel.otherMerchantData
            .observe(this, Observer { merchants ->
                merchants?.let { merchantList ->
                    if (!merchantList.isNullOrEmpty()) {
                        showOtherMerchants(merchantList)
                    } else {
                        hideOtherMerchantsSection()
                    }
                }
            })
    }

    /**
     * A null list is ignored; any other list, including an empty one, goes to showCategories.
     */
    fun getCategories() {
        homeScreenViewModel.categoriesData
            .observe(this, Observer { categories ->
                categories?.let {
                    showCategories(it)
                }
            })
    }

    /**
     * Two sources update the city label: the view model's own city value and location changes from
     * the shared view model.
     */
    fun getCityName() {
        homeScreenViewModel.cityNameData
            .observe(this, Observer { city ->
                city?.let {
                    showLocationInfo(city)
                }
            })

        // The region is stored before refreshData is called, so the reload uses the newly chosen
        // city.
        sharedViewModel.currentLocation.observe(this, Observer { city ->
            city?.let {
                showLocationInfo(city)
                homeScreenViewModel.currentRegion = city
                refreshData()
            }
        })
    }

    /**
     * The category name is passed both to setCurrentCategory and, through
     * changeCategoryFilterAndRefreshData, to categoryFilter before the data is reloaded.
     */
    override fun categoryOnClick(categoryModel: CategoryViewModel) {
        homeScreenViewModel.setCurrentCategory(categoryModel.name)
        changeCategoryFilterAndRefreshData(categoryModel.name)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun changeCategoryFilterAndRefreshData(categoryFilter: String) {
        homeScreenViewModel.categoryFilter = categoryFilter
        refreshData()
    }

    /**
     * Only triggers the reload. The new lists come back through the observers registered in
     * initUI.
     */
    fun refreshData() {
        homeScreenViewModel.refreshData()
    }

    /**
     * Opens the detail screen built from the tapped merchant's view model.
     */
    override fun merchantOnClick(merchantClicked: MerchantViewModel) {
        getFragmentCommunicationInterface()?.let {
            it.openNewFragmentWithCustomAnimation(
                MerchantDetailScreenFragment.newInstance(merchantClicked),
                MerchantDetailScreenFragment.TAG, true
            )
        }
    }

    /**
     * Hides the list and shows the message, the reverse of what showMerchantsWithBestOffers does.
     */
    private fun showMerchantBestOffersNoResultInfo() {
        bestOffersNoResultInfo.visibility = View.VISIBLE
        homeScreenBestOffersRecyclerView.visibility = View.GONE
    }

    private fun showNearbyYourLocationNoResultInfo() {
        nearbyYourLocationNoResultInfo.visibility = View.VISIBLE
        homeScreenNearbyYourLocationRecyclerView.visibility = View.GONE
    }

    private fun showNewMerchantsNoResultInfo() {
        newMerchantNoResultInfo.visibility = View.VISIBLE
        homeScreenNewMerchantsRecyclerView.visibility = View.GONE
    }

    /**
     * Hides the section entirely. A later non-empty list makes both views visible again through
     * showOtherMerchants.
     */
    private fun hideOtherMerchantsSection() {
        otherMerchantsHeader.visibility = View.GONE
        homeScreenOtherMerchantsRecyclerView.visibility = View.GONE
    }
}
