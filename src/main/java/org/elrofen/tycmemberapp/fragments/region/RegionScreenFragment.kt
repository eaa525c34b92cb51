/*
 * Shows a list of regions the user can pick from, plus a label naming the current region.
 * onFragmentReady gets the activity-scoped shared view model, starts watching regionData, adds a
 * divider to the list, shows any cached location and finally calls onViewReady on the screen view
 * model. Each non-null list that arrives builds a fresh adapter. A tap updates the label, saves
 * the name to the cache and the shared view model, marks matching regions as checked, then
 * refreshes the adapter and the cached list.
 */
package org.elrofen.tycmemberapp.fragments.region

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.viewmodel.ext.android.viewModel
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.region.RegionAdapter
import org.elrofen.tycmemberapp.adapters.region.RegionOnClickListener
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.models.region.RegionModel
import org.elrofen.tycmemberapp.viewmodels.region.RegionScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.shared.FragmentSharedViewModel

class RegionScreenFragment : BaseFragment(), RegionOnClickListener {
    private var regionAdapter: RegionAdapter? = null
    private lateinit var sharedViewModel: FragmentSharedViewModel
    private val regionScreenViewModel : RegionScreenViewModel by viewModel()

    companion object {
        val TAG: String = RegionScreenFragment::class.java.simpleName
        fun newInstance(): RegionScreenFragment = RegionScreenFragment()
    }

    override fun onFragmentReady() {
        // The shared model comes from the activity, so other fragments of that activity get the
        // same instance; with no attached activity this throws instead.
        sharedViewModel = activity?.let {
            ViewModelProviders.of(it).get(FragmentSharedViewModel::class.java)
        } ?: throw Exception(
            "Invalid Activity"
        )
        initViewModelObservators()
        initRegionsRecyclerView()
        initCurrentLocation()
        regionScreenViewModel.onViewReady()
    }

    override fun regionOnClick(clickedRegion : RegionModel) {
        setCurrentRegionText(clickedRegion.name)

        regionScreenViewModel.putNewRegionToCache(clickedRegion.name)

        // Update current location in sharedViewModel to reflect change
        sharedViewModel.setCurrentLocation(clickedRegion.name)

        // The checked flags are set on the objects in the view model's current value; no copy is
        // made here.
        var regions = regionScreenViewModel.regionData.value

        regions?.let {
            // All flags are cleared before matching, so only regions named like the tapped one end
            // up checked. For example, with North and South, tapping South leaves North false and
            // South true; two regions sharing a name would both be checked.
            it.forEach { it.checked = false }
            for(region in regions) {
                if(region.name == clickedRegion.name){
                    region.checked = true
                }
            }
            regionAdapter?.updateData(it)
            regionScreenViewModel.cacheRegions(it)
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_region_screen
    }

    fun initCurrentLocation() {
        val currentLocation = regionScreenViewModel.getCurrentLocation()
        // An empty location leaves the label showing whatever the layout gives it.
        if(currentLocation.isNotEmpty()){
            val currentLocationTextView = requireView().findViewById<TextView>(R.id.yourLocation)
            currentLocationTextView.text = context!!.getString(R.string.current_region, currentLocation)
        }
    }

    fun initRegionsRecyclerView(){
        val dividerItemDecoration = DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL)
        //Add Horizontal Divider on RecyclerView
        val divider = ContextCompat.getDrawable(context!!,
            R.drawable.recyclerview_horizontal_divider
        )
        dividerItemDecoration.setDrawable(divider!!)

        // Only the divider is added here; the layout manager and adapter are set in showRegions
        // once data arrives.
        requireView().findViewById<RecyclerView>(R.id.regionsRecyclerView).addItemDecoration(dividerItemDecoration)
    }

    fun initViewModelObservators() {
        // The fragment is the lifecycle owner, so updates stop when it is destroyed.
        regionScreenViewModel.regionData.observe(this,
            Observer<List<RegionModel>> {
                if (it != null) {
                    showRegions(it)
                }
            })
    }

    fun showRegions(regions: List<RegionModel>) {
        // Each emission replaces the adapter rather than calling updateData on the old one.
        regionAdapter = RegionAdapter(regions, this)
        requireView().findViewById<RecyclerView>(R.id.regionsRecyclerView).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.regionsRecyclerView).adapter = regionAdapter
    }

    fun setCurrentRegionText(currentRegion: String){
        val currentLocationTextView = requireView().findViewById<TextView>(R.id.yourLocation)
        currentLocationTextView.text = context!!.getString(R.string.current_region, currentRegion)
    }
}
