/*
 * Shows a merchant's discount offers in a vertical list, together with the merchant's logo and a
 * map button. Setup starts in onFragmentReady, which takes the current merchant from the
 * activity-scoped shared view model. It then observes the discount list from a details view model
 * that is also scoped to the activity. Each non-null list hides the spinner and fills the offers
 * section. The map button passes the same merchant to a map screen through the fragment
 * communication interface.
 */
package org.elrofen.tycmemberapp.fragments.merchant

import android.view.View
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.viewmodel.ext.android.viewModelByClass
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.merchantOffers.MerchantDiscountsAdapter
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.fragments.map.MapFragment
import org.elrofen.tycmemberapp.modules.GlideApp
import org.elrofen.tycmemberapp.utils.ext.ClickHandler
import org.elrofen.tycmemberapp.viewmodels.home.merchant.MerchantViewModel
import org.elrofen.tycmemberapp.viewmodels.merchantDetails.MerchantDetailsScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.merchantDiscount.MerchantDiscountViewModel
import org.elrofen.tycmemberapp.viewmodels.shared.FragmentSharedViewModel

class MerchantMoreOffersScreen : BaseFragment(){
    companion object {
        fun newInstance() = MerchantMoreOffersScreen()
        val TAG = MerchantMoreOffersScreen::class.java.simpleName
    }

    private lateinit var sharedViewModel : FragmentSharedViewModel
    /**
     * The from = requireActivity() argument scopes this to the activity, so the fragment gets the
     * instance the activity holds rather than a fresh one of its own.
     */
    private val merchantDetailsScreenViewModel: MerchantDetailsScreenViewModel by viewModelByClass(MerchantDetailsScreenViewModel::class, from = { requireActivity() })
    /**
     * Assigned only when the shared view model has a current merchant; reading it before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var  merchantViewModel : MerchantViewModel

    override fun getLayout(): Int = R.layout.fragment_merchant_more_offers_screen

    override fun onFragmentReady() {
        activity?.let {
            val sharedViewModel = ViewModelProviders.of(it).get(FragmentSharedViewModel::class.java)
            sharedViewModel?.let {sharedVM ->
                this.sharedViewModel = sharedVM
                initButtonListeners()
                this.sharedViewModel.currentMerchantViewModel?.let {mvm ->
                    merchantViewModel = mvm
                    initMerchantLogo()
                    initMapButton()
                }

                getMerchantDiscount()
                // Returning here skips the throw below, so the exception is reached only when the
                // fragment has no activity.
                return
            }
        }
        throw Exception("Invalid Activity")
    }

    private fun getMerchantDiscount() {
        // The observer is bound to this fragment's lifecycle, so it receives updates only while
        // the fragment is active. Null values are ignored and leave the spinner showing.
        merchantDetailsScreenViewModel.merchantDiscount.observe(this, Observer { merchantDiscountViewModels ->
            if(merchantDiscountViewModels != null) {
                toggleResultView()
                showMerchantDiscount(merchantDiscountViewModels)
            }
        })
    }

    private fun showMerchantDiscount(merchantDiscountViewModel : List<MerchantDiscountViewModel>) {
        // A new adapter and layout manager are installed on every emission, which replaces the
        // whole list instead of updating it in place.
        val merchantDiscountsAdapter = MerchantDiscountsAdapter(merchantDiscountViewModel)
        requireView().findViewById<RecyclerView>(R.id.merchantOffersRecyclerView).layoutManager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.merchantOffersRecyclerView).adapter = merchantDiscountsAdapter
    }

    fun initMerchantLogo() {
        activity?.applicationContext?.let { context ->
            val requests = GlideApp.with(context)
            requests.load(merchantViewModel.thumbnail)
                .into(requireView().findViewById<ImageView>(R.id.merchantLogo))
        }
    }

    fun initButtonListeners() {
        requireView().findViewById<ImageView>(R.id.mapButton).setOnClickListener {
            ClickHandler.onSingleClick(requireView().findViewById<ImageView>(R.id.mapButton)) {
                mapButtonOnClick()
            }
        }
    }


    private fun initMapButton() {
        // Both coordinates must be non-empty strings. If, for example, latitude is "", this method
        // changes nothing and the button keeps the visibility set in the layout.
        if(merchantViewModel.latitude.isNotEmpty() && merchantViewModel.longitude.isNotEmpty()) {
            setMapButtonVisibility(true)
        }
    }

    private fun setMapButtonVisibility(isVisible : Boolean) {
        requireView().findViewById<ImageView>(R.id.mapButton).visibility = if(isVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    internal fun mapButtonOnClick() {
        // The caption is set before the map fragment opens. If no communication interface is
        // available, both calls are skipped without an error.
        getFragmentCommunicationInterface()?.setTopbarCaption(merchantViewModel.title)
        getFragmentCommunicationInterface()?.openNewFragmentWithCustomAnimation(MapFragment.newInstance(merchantViewModel), MapFragment.TAG, true)
    }

    private fun toggleResultView() {
        requireView().findViewById<View>(R.id.spinner).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(R.id.moreOffersSection).visibility = View.VISIBLE
    }
}
