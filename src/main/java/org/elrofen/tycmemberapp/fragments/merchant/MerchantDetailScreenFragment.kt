/*
 * Shows one merchant's detail screen from a MerchantViewModel passed in through the fragment
 * arguments. onFragmentReady reads that merchant back and publishes it to an activity-scoped
 * FragmentSharedViewModel. It then fills the image slideshow, description and contact sections in
 * turn, and asks MerchantDetailsScreenViewModel for the current discount. The discount arrives
 * later through an observed LiveData. Because merchant is lateinit, every init method and click
 * handler depends on onFragmentReady having read the arguments first.
 */
package org.elrofen.tycmemberapp.fragments.merchant

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.koin.android.viewmodel.ext.android.viewModel
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.fragments.map.MapFragment
import org.elrofen.tycmemberapp.modules.GlideApp
import org.elrofen.tycmemberapp.viewmodels.home.merchant.MerchantViewModel
import org.elrofen.tycmemberapp.viewmodels.merchantDetails.MerchantDetailsScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.shared.FragmentSharedViewModel
import org.elrofen.tycmemberapp.utils.ext.ClickHandler

class MerchantDetailScreenFragment : BaseFragment() {
    companion object {
        val TAG = MerchantDetailScreenFragment::class.java.simpleName
        /**
         * Bundle key shared by newInstance, which writes the merchant, and onFragmentReady, which
         * reads it back.
         */
        val merchantDetailsKey = "merchantDetails"
        val imagesFlipInterval= 4000  // in milliseconds
        /**
         * The merchant travels as a Serializable in the arguments Bundle, so the screen can
         * rebuild it from the arguments alone.
         */
        fun newInstance(merchantDetails: MerchantViewModel): MerchantDetailScreenFragment {
            val fragment = MerchantDetailScreenFragment()
            val bundle = Bundle()
            bundle.putSerializable(merchantDetailsKey, merchantDetails)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Scoped to the host activity rather than this fragment, so other fragments of the same
     * activity get the same instance.
     */
    private val merchantDetailsScreenViewModel by viewModel<MerchantDetailsScreenViewModel>(from = { requireActivity() })
    private lateinit var merchant: MerchantViewModel
    private lateinit var sharedViewModel: FragmentSharedViewModel

    override fun onFragmentReady() {
        // "EEEE, HH" gives the weekday and hour, for example "Monday, 14", and ":00" is appended
        // below to show "Monday, 14:00". The minutes are always shown as zero. Locale.ENGLISH
        // keeps weekday names in English whatever the device language.
        val formattedTime = SimpleDateFormat("EEEE, HH", Locale.ENGLISH).format(Date())
        requireView().findViewById<TextView>(R.id.merchantDiscountTime).apply {
            text = "$formattedTime:00"
        }
        // Blanked until the discount observer supplies a value, so no stale text shows while the
        // request is pending.
        requireView().findViewById<TextView>(R.id.merchantDiscountPercentage).apply {
            text = ""
        }

        // Both this check and the trailing ?: throw end setup with an exception instead of
        // continuing without a host activity.
        val hostActivity = this.activity ?: throw Exception("Invalid Activity")
        ViewModelProviders.of(hostActivity).get(FragmentSharedViewModel::class.java)?.let {
            sharedViewModel = it
            // When arguments is null, this block is skipped and merchant stays uninitialized.
            // Reading it below then throws, so this screen should be created through newInstance.
            arguments?.let {
                merchant = it.getSerializable(merchantDetailsKey) as MerchantViewModel
                sharedViewModel.currentMerchantViewModel = merchant
                sharedViewModel.currentMerchantName = merchant.title
                getFragmentCommunicationInterface()?.setTopbarCaption(merchant.title)

                initScreen()
                initMerchantDescription()
                initContactInfo()
                initButtonListeners()

                // The map button is made visible only when both coordinates are non-empty.
                // Otherwise it keeps whatever visibility the layout gives it.
                if (merchant.latitude.isNotEmpty() && merchant.longitude.isNotEmpty())
                    setMapButtonVisibility(true)
            }

            // The observer is attached before getCurrentMerchantDiscount is called, so the
            // discount produced by that call reaches the UI.
            initDataObservers()

            val currentMerchant = merchant
            // A merchant without a backendId sends -1 as the id instead of skipping the request.
            merchantDetailsScreenViewModel.getCurrentMerchantDiscount(
                if (currentMerchant.backendId != null) {
                    currentMerchant.backendId!!.toInt()
                } else {
                    -1
                }
            )
        } ?: throw Exception("Invalid Activity")
    }

    private fun initDataObservers() {
        // A null value leaves the blank text from onFragmentReady. An empty string shows the
        // no_discount text at title size. Otherwise "15" becomes "15%" at the larger discount
        // size. COMPLEX_UNIT_PX matches getDimension, which returns pixels.
        val merchantCurrentDiscountObserver = Observer<String?> {
            if (it != null) {
                if (it.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.merchantDiscountPercentage).apply {
                        text = getString(R.string.no_discount)
                    }
                    requireView().findViewById<TextView>(R.id.merchantDiscountPercentage).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_title))
                }
                else {
                    requireView().findViewById<TextView>(R.id.merchantDiscountPercentage).apply {
                        text = "${it}%"
                    }
                    requireView().findViewById<TextView>(R.id.merchantDiscountPercentage).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.discount_text))
                }
            }
        }
        // Bound to this fragment's lifecycle, so updates stop once the fragment is destroyed.
        merchantDetailsScreenViewModel.merchantCurrentDiscount.observe(this, merchantCurrentDiscountObserver)
    }

    fun initScreen() {
        loadImagesIntoViewFlipper()
    }

    fun initMerchantDescription() {
        requireView().findViewById<TextView>(R.id.merchantDescription).apply {
            // The merchant content is parsed as HTML, and LinkMovementMethod makes any links in it
            // tappable.
            text = Html.fromHtml(merchant.content)
        }
        requireView().findViewById<TextView>(R.id.merchantDescription).movementMethod =
            LinkMovementMethod.getInstance()
    }

    fun initContactInfo() {
        // Each contact row is hidden with GONE when its value is missing, so no empty rows remain.
        // The phone number is tested after filtering, while the email is tested before filtering.
        val phoneNumber = merchantDetailsScreenViewModel.getFilteredPhone(merchant.tel)
        if (phoneNumber.isNotEmpty())
            requireView().findViewById<TextView>(R.id.phoneNumber).apply {
                text = phoneNumber
            }
        else {
            requireView().findViewById<LinearLayout>(R.id.phoneSection).apply {
                visibility = View.GONE
            }
        }

        if (merchant.mail.isNotEmpty()) {
            val mailTo = merchantDetailsScreenViewModel.getFilteredEmail(merchant.mail)
            requireView().findViewById<TextView>(R.id.email).apply {
                text = Html.fromHtml(mailTo)
            }
        }
        else {
            requireView().findViewById<LinearLayout>(R.id.emailSection).apply {
                visibility = View.GONE
            }
        }

        if (merchant.url.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.website).apply {
                text = Html.fromHtml(merchant.url)
            }
        }
        else {
            requireView().findViewById<LinearLayout>(R.id.websiteSection).apply {
                visibility = View.GONE
            }
        }

        // The address needs all three parts. If any one is empty, the whole section is hidden
        // rather than showing a partial address.
        if (merchant.street.isNotEmpty() && merchant.postCode.isNotEmpty() && merchant.city.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.address).apply {
                text = getString(R.string.merchant_address, merchant.street, merchant.postCode, merchant.city)
            }
        }
        else {
            requireView().findViewById<LinearLayout>(R.id.addressSection).apply {
                visibility = View.GONE
            }
        }
    }

    fun initButtonListeners() {
        requireView().findViewById<ImageView>(R.id.mapButton).apply {
            // The map click goes through ClickHandler.onSingleClick, while moreOffers below calls
            // its handler directly.
            setOnClickListener { ClickHandler.onSingleClick(requireView().findViewById<ImageView>(R.id.mapButton)) { mapButtonOnClick() } }
        }
        requireView().findViewById<Button>(R.id.moreOffers).apply {
            setOnClickListener { moreOffersOnClick() }
        }
    }

    override fun getLayout(): Int = R.layout.fragment_merchant_detail_screen

    fun loadImagesIntoViewFlipper() {
        // A copy, so inserting the thumbnail leaves merchant.images as it was for the next visit.
        val images = ArrayList(merchant.images)
        // add the thumbnail image as first image
        images.add(0, merchant.thumbnail)

        // With the thumbnail plus three images, four views are added. At a 4000 ms interval, one
        // full cycle takes 16 seconds.
        for (image in images) {
            val imageView = ImageView(context)
            GlideApp.with(activity!!.applicationContext).load(image).into(imageView)
            requireView().findViewById<ViewFlipper>(R.id.viewFlipper).addView(imageView)
        }

        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).apply {
            // Auto-start plus startFlipping begins the fade slideshow right away, without waiting
            // for the view to attach.
            isAutoStart = true
            flipInterval = imagesFlipInterval
            inAnimation = AnimationUtils.loadAnimation(context, R.anim.abc_fade_in)
            outAnimation = AnimationUtils.loadAnimation(context, R.anim.abc_fade_out)
            startFlipping()
        }
    }

    fun setMapButtonVisibility(isVisible: Boolean) {
        requireView().findViewById<ImageView>(R.id.mapButton).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun mapButtonOnClick() {
        // MapFragment gets the whole merchant, so it can use the coordinates checked before the
        // button was shown.
        getFragmentCommunicationInterface()?.openNewFragmentWithCustomAnimation(
            MapFragment.newInstance(merchant),
            MapFragment.TAG,
            true
        )
    }

    fun moreOffersOnClick() {
        // Writes the title again just before navigating, so the shared name matches this merchant
        // when the offers screen opens.
        sharedViewModel.currentMerchantName = merchant.title
        getFragmentCommunicationInterface()?.openNewFragmentWithCustomAnimation(
            MerchantMoreOffersScreen.newInstance(),
            MerchantMoreOffersScreen.TAG,
            true
        )
    }
}
