/*
 * Runs a merchant search screen where text typed into the query field is debounced and passed to
 * SearchScreenViewModel, and the results come back through LiveData observers that swap between
 * four sections: location permission prompt, nearby merchants, search results and no result.
 * onFragmentReady wires everything in order: it gets the activity-scoped shared view model, then
 * adds the listeners and observers, then either shows the permission prompt or asks for nearby
 * merchants. Which section is showing lives only in the views' visibility, and each text change or
 * result sets it again. Tapping a merchant hides the keyboard and opens its detail fragment
 * through fragmentCommunicationInterface. Every view lookup goes through requireView, so these
 * methods must only run while the fragment's view exists.
 */
package org.elrofen.tycmemberapp.fragments.search

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import org.koin.android.viewmodel.ext.android.viewModel
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.helpers.MerchantOnClickListener
import org.elrofen.tycmemberapp.adapters.search.NearbyMerchantSearchScreenAdapter
import org.elrofen.tycmemberapp.adapters.search.SearchResultMerchantAdapter
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.fragments.merchant.MerchantDetailScreenFragment
import org.elrofen.tycmemberapp.utils.ext.hideKeyboard
import org.elrofen.tycmemberapp.utils.ext.showKeyboard
import org.elrofen.tycmemberapp.viewmodels.home.merchant.MerchantViewModel
import org.elrofen.tycmemberapp.viewmodels.search.SearchScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.shared.FragmentSharedViewModel

class SearchScreenFragment : BaseFragment(), MerchantOnClickListener {

    /**
     * Assigned in onFragmentReady from the activity's scope, so other fragments of the same
     * activity share it; initPermissionObservator reads it and must run after that assignment.
     */
    private lateinit var sharedViewModel : FragmentSharedViewModel
    /**
     * Koin creates this lazily on first use, scoped to this fragment.
     */
    private val searchScreenViewModel : SearchScreenViewModel by viewModel()


    companion object {
        val TAG = SearchScreenFragment::class.java.simpleName
        fun newInstance(): SearchScreenFragment {
            return SearchScreenFragment()
        }
        // Debounce window in milliseconds for the query field; with 400, typing "caf" and pausing
        // sends one search for "caf" rather than three. Only the companion can change it.
        var SEARCH_TIMEOUT = 400
            private set
    }

    override fun getLayout(): Int {
        return R.layout.fragment_search_screen
    }

    /**
     * Activity.checkSelfPermission, used through isPermissionNotGranted, needs API 23.
     */
    @RequiresApi(23)
    override fun onFragmentReady() {
        // Throws if the fragment is not attached to an activity, since the shared view model
        // cannot be built without one.
        sharedViewModel = activity?.run {
            ViewModelProviders.of(this).get(FragmentSharedViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
        initEditTextInputListener()
        setButtonsListeners()
        setOnChangeSearchTextListener()
        initUI()
        initPermissionObservator()
        // Picks the starting section: the permission prompt when location access is missing,
        // otherwise a nearby fetch whose result arrives through the observer set up in initUI.
        if(isPermissionNotGranted()){
            setVisibilityOfLocationPermissionSection(true)
            setVisiblilityOfNearbyYourLocationSection(false)
        }else{
            searchScreenViewModel.getNearbyMerchants(context!!)
        }

    }

    /**
     * Focus is cleared before hiding the keyboard so the field does not bring it back when the
     * detail screen opens.
     */
    override fun merchantOnClick(merchantClicked: MerchantViewModel) {
        requireView().findViewById<EditText>(R.id.merchantQuery).clearFocus()
        hideKeyboard(requireView().findViewById<EditText>(R.id.merchantQuery))
        // Does nothing when no communication interface is attached.
        fragmentCommunicationInterface?.let {
            it.openNewFragmentWithCustomAnimation(MerchantDetailScreenFragment.newInstance(merchantClicked), MerchantDetailScreenFragment.TAG,true)
        }
    }

    fun setButtonsListeners() {
        requireView().findViewById<TextView>(R.id.cancelButton).setOnClickListener {
            cancelButtonOnClick()
        }
        requireView().findViewById<Button>(R.id.enableAccessButton).setOnClickListener {
            enableAccessButtonOnClick()
        }
        requireView().findViewById<Button>(R.id.noResultBackToHomeButton).setOnClickListener {
            backToHomeButtonOnClick()
        }
    }

    fun backToHomeButtonOnClick() {
        hideKeyboard(requireView().findViewById<EditText>(R.id.merchantQuery))
        fragmentCommunicationInterface?.let {
            it.backToPreviousFragment()
        }
    }

    /**
     * Behaves the same as backToHomeButtonOnClick; the two handlers serve different buttons.
     */
    fun cancelButtonOnClick() {
        hideKeyboard(requireView().findViewById<EditText>(R.id.merchantQuery))
        fragmentCommunicationInterface?.let {
            it.backToPreviousFragment()
        }
    }

    /**
     * The grant result arrives later through sharedViewModel.isPermissionGranted, which
     * initPermissionObservator watches.
     */
    fun enableAccessButtonOnClick() {
        fragmentCommunicationInterface?.let {
            it.askForPermissions()
        }
    }

    fun initPermissionObservator() {
        // Any non-null value posted here starts the nearby fetch and swaps the permission prompt
        // for the nearby section.
        sharedViewModel.isPermissionGranted.observe(this, Observer {
            it?.let {
                searchScreenViewModel.getNearbyMerchants(context!!)
                setVisibilityOfLocationPermissionSection(false)
                setVisiblilityOfNearbyYourLocationSection(true)
            }
        });
    }

    @RequiresApi(23)
    fun isPermissionNotGranted(): Boolean {
        // Returns true unless both fine and coarse location are granted; for example, fine granted
        // with coarse denied still counts as not granted.
        return !(activity!!.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && activity!!.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
    }

    fun showNearbyYourLocationmerchants(merchantList: List<MerchantViewModel>) {
        // A new adapter and layout manager are set on each call, replacing whatever list was shown
        // before.
        val recyclerviewAdapter = NearbyMerchantSearchScreenAdapter(merchantList, context!!, this)
        requireView().findViewById<RecyclerView>(R.id.nearbyYourLocationRecyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.nearbyYourLocationRecyclerView).adapter = recyclerviewAdapter
    }

    fun showSearchResults(merchantList: List<MerchantViewModel>){
        val recyclerviewAdapter = SearchResultMerchantAdapter(merchantList, context!!, this)
        requireView().findViewById<RecyclerView>(R.id.searchResultsRecyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.searchResultsRecyclerView).adapter = recyclerviewAdapter
        // Search results become visible only through this method.
        setVisibilityOfSearchResultSection(true)
    }

    /**
     * Registers both LiveData observers before focusing the field, so results from any later query
     * have somewhere to land.
     */
    fun initUI() {
        getNearbyYourLocationMerchants()
        getSearchResult()
        showKeyboard(requireView().findViewById<EditText>(R.id.merchantQuery))
        requireView().findViewById<EditText>(R.id.merchantQuery).requestFocus()
    }

    @SuppressLint("CheckResult")
    fun setOnChangeSearchTextListener() {
        // Skip the initial empty value and wait for typing to pause before searching
        compositeDisposable.add(RxTextView.textChanges(requireView().findViewById<EditText>(R.id.merchantQuery)).skip(1)
                .map { it.toString() }
                .debounce(SEARCH_TIMEOUT.toLong(), TimeUnit.MILLISECONDS).retry().observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // isBlank also covers the empty string, so a query of only spaces restores the
                    // default view like a cleared field. A real query hides every section and
                    // shows the spinner until searchResultData answers.
                    if (!it.isBlank() && it.isNotEmpty()) {
                        searchScreenViewModel.searchFroMerchants(it)
                        setVisibilityOfLocationPermissionSection(false)
                        setVisibilityOfNoResultSection(false)
                        setVisiblilityOfNearbyYourLocationSection(false)
                        setVisibilityOfSearchResultSection(false)
                        requireView().findViewById<ProgressBar>(R.id.spinner).visibility= View.VISIBLE
                    } else {

                        requireView().findViewById<ProgressBar>(R.id.spinner).visibility= View.GONE
                        // After clearing, the default section depends on the permission state at
                        // this moment, not at start-up.
                        if(isPermissionNotGranted()){
                            setVisibilityOfLocationPermissionSection(true)
                        }else{
                            setVisiblilityOfNearbyYourLocationSection(true)
                        }
                        setVisibilityOfSearchResultSection(false)
                        setVisibilityOfNoResultSection(false)
                    }
                }, {
                    // Errors from the text stream are resubscribed by retry() upstream, so this
                    // mainly logs exceptions thrown inside the handler above, after which the
                    // subscription ends.
                    Log.e("searchQueryError", it.toString())
                }))

    }

    fun getNearbyYourLocationMerchants(){
        // Null emissions are ignored; each non-null list rebuilds the nearby list.
        searchScreenViewModel.nearbyYourLocationMerchantsData.observe(this, Observer {
            it?.let {
                showNearbyYourLocationmerchants(it)
            }
        })
    }

    fun getSearchResult(){
        searchScreenViewModel.searchResultData.observe(this, Observer{
            // The spinner is hidden on every emission, including null ones, before the content is
            // checked.
            requireView().findViewById<ProgressBar>(R.id.spinner).visibility= View.GONE
            it?.let {
                    // A result that comes after the query was cleared leaves the default view.
                    if (requireView().findViewById<EditText>(R.id.merchantQuery).text.isBlank()) return@Observer
                    // An empty list drops the old adapter so earlier results are not left behind,
                    // and shows the no-result message instead.
                    if(it.isEmpty()){
                        requireView().findViewById<RecyclerView>(R.id.searchResultsRecyclerView).adapter =null
                        setVisibilityOfNoResultSection(true)
                        setVisibilityOfLocationPermissionSection(false)
                        setVisiblilityOfNearbyYourLocationSection(false)
                        setVisibilityOfSearchResultSection(false)
                    }else{
                         // showSearchResults also makes the results section visible, so it is not
                         // set here.
                         showSearchResults(it)
                        setVisibilityOfNoResultSection(false)
                        setVisibilityOfLocationPermissionSection(false)
                        setVisiblilityOfNearbyYourLocationSection(false)
                    }
            }
        })
    }



     /**
      * This and the other section setters use GONE rather than INVISIBLE, so hidden sections take
      * no layout space.
      */
     fun setVisiblilityOfNearbyYourLocationSection(isVisible: Boolean) {
        if (isVisible)
            requireView().findViewById<LinearLayout>(R.id.nearbyYourLocationSection).visibility = View.VISIBLE
        else
            requireView().findViewById<LinearLayout>(R.id.nearbyYourLocationSection).visibility = View.GONE

    }

    fun setVisibilityOfLocationPermissionSection(isVisible: Boolean) {
        if (isVisible)
            requireView().findViewById<LinearLayout>(R.id.permissionSection).visibility = View.VISIBLE
        else
            requireView().findViewById<LinearLayout>(R.id.permissionSection).visibility = View.GONE
    }
    fun setVisibilityOfSearchResultSection(isVisible: Boolean) {
        if (isVisible)
            requireView().findViewById<LinearLayout>(R.id.searchResultSection).visibility = View.VISIBLE
        else
            requireView().findViewById<LinearLayout>(R.id.searchResultSection).visibility = View.GONE
    }

    fun setVisibilityOfNoResultSection(isVisible: Boolean) {
        if (isVisible) {
            // The no_result string is formatted with the current query text, so searching "pizza"
            // puts "pizza" into the message.
            requireView().findViewById<TextView>(R.id.noResultText).text = context!!.getString(R.string.no_result, requireView().findViewById<EditText>(R.id.merchantQuery).text.toString())
            requireView().findViewById<LinearLayout>(R.id.noResultSection).visibility = View.VISIBLE
        } else
            requireView().findViewById<LinearLayout>(R.id.noResultSection).visibility = View.GONE
    }

    /**
     * The search key only closes the keyboard and returns true to consume the action; the search
     * itself comes from the debounced text stream. Other actions return false so the default
     * handling still runs.
     */
    private fun initEditTextInputListener() {
        requireView().findViewById<EditText>(R.id.merchantQuery).setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    requireView().findViewById<EditText>(R.id.merchantQuery).clearFocus()
                    hideKeyboard(requireView().findViewById<EditText>(R.id.merchantQuery))
                    return@setOnEditorActionListener true
                }
                else -> {
                }
            }
            return@setOnEditorActionListener false
        }
    }

    override fun onPause() {
        super.onPause()
        // Hidden on both pause and stop so the keyboard does not stay open over whatever screen
        // replaces this one; onResume opens it again.
        hideKeyboard(requireView().findViewById<EditText>(R.id.merchantQuery))
    }

    override fun onStop() {
        super.onStop()
        hideKeyboard(requireView().findViewById<EditText>(R.id.merchantQuery))
    }

    override fun onResume() {
        super.onResume()
        showKeyboard(requireView().findViewById<EditText>(R.id.merchantQuery))
    }

}
