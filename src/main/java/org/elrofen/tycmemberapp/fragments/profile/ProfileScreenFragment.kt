/*
 * Drives the member profile screen: the total points, a horizontal, paged list of points per
 * merchant, and buttons that open the info, charity, recommendation, privacy policy, prize and
 * license screens. onFragmentReady wires the buttons and subscribes to two LiveData streams of
 * ProfileScreenViewModel. It then resets the views and either requests wallet page 0 or shows the
 * not-logged-in text. The points stream picks between the points and no-points sections. The first
 * merchants page builds the adapter and scroll listener, and later pages are appended to it.
 * onLoadMore puts a spinner item at the end and asks for the next page, and updatePageData removes
 * that spinner.
 */
package org.elrofen.tycmemberapp.fragments.profile

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import org.koin.android.viewmodel.ext.android.viewModel
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.helpers.InfiniteScrollListener.InfiniteScrollListener
import org.elrofen.tycmemberapp.adapters.helpers.InfiniteScrollListener.OnLoadMoreListener
import org.elrofen.tycmemberapp.adapters.profile.MerchantsTransactionsAdapter
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.fragments.charity.CharityChooseScreenFragment
import org.elrofen.tycmemberapp.fragments.charity.CharityOnboardingScreenFragment
import org.elrofen.tycmemberapp.fragments.privacyPolicy.PrivacyPolicyScreenFragment
import org.elrofen.tycmemberapp.fragments.recommendation.NewMerchantRecommendationScreenFragment
import org.elrofen.tycmemberapp.viewmodels.profile.MerchantWalletPaginationViewModel
import org.elrofen.tycmemberapp.viewmodels.profile.ProfileScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.shared.FragmentSharedViewModel

/**
 * Implements OnLoadMoreListener so the InfiniteScrollListener built in initInfiniteScrollListener
 * can call back into onLoadMore with this fragment.
 */
class ProfileScreenFragment : BaseFragment(), OnLoadMoreListener {
    lateinit var sharedViewModel: FragmentSharedViewModel

    private val profileScreenViewModel: ProfileScreenViewModel by viewModel()

    /**
     * Created only when the first merchants page arrives; onLoadMore and updatePageData read it
     * afterwards.
     */
    private lateinit var infiniteScrollListener: InfiniteScrollListener
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Null means the next merchants page is treated as a first page and the list is rebuilt;
     * resetScreen sets it back to null.
     */
    private var merchantsTransactionsAdapter: MerchantsTransactionsAdapter? = null

    override fun onFragmentReady() {
        // The shared view model is scoped to the hosting activity, so fragments of that activity
        // get the same instance; a detached fragment with no activity throws here.
        sharedViewModel = activity?.run {
            ViewModelProviders.of(this).get(FragmentSharedViewModel::class.java)
            ?: throw Exception("Invalid Activity")
        } ?: throw Exception("Invalid Activity")

        // Listeners and observers are set up before initScreenDependOnUserLoginStatus requests
        // page 0, so the observers are in place when the results arrive.
        initButtonListeners()
        initDataObservers()
        initScreenDependOnUserLoginStatus()
        profileScreenViewModel.onViewReady()
    }

    /**
     * Uses view!!, so it must only run after the fragment's view exists, as it does from
     * onFragmentReady.
     */
    fun initButtonListeners() {
        view!!.findViewById<ImageView>(R.id.infoButton).setOnClickListener { infoButtonOnClick() }
        view!!.findViewById<FrameLayout>(R.id.newMerchantButton).setOnClickListener { newMerchantRecommendationOnClick() }
        view!!.findViewById<FrameLayout>(R.id.charityButton).setOnClickListener { charityButtonOnClick() }
        view!!.findViewById<FrameLayout>(R.id.privacyPolicyButton).setOnClickListener {
            fragmentCommunicationInterface?.openNewFragmentWithCustomAnimation(PrivacyPolicyScreenFragment.newInstance(false), PrivacyPolicyScreenFragment.TAG, true)
        }
        view!!.findViewById<ImageView>(R.id.prizeButton).setOnClickListener {
            fragmentCommunicationInterface?.openNewFragment(ProfileScreenPrizeInfoFragment.newInstance(), ProfileScreenPrizeInfoFragment.TAG, true)
        }
        view!!.findViewById<FrameLayout>(R.id.librariesButton).setOnClickListener {
            val intent = Intent(context, OssLicensesMenuActivity::class.java)
            startActivity(intent)
        }
    }

    fun infoButtonOnClick() {
        fragmentCommunicationInterface?.openNewFragment(ProfileScreenMemberPointsInfoFragment.newInstance(), ProfileScreenMemberPointsInfoFragment.TAG, true)
    }

    /**
     * Three cases: a user who has seen the choose screen goes straight to it; otherwise onboarding
     * opens with true when a member is assigned to the card, and with false when none is.
     */
    fun charityButtonOnClick() {
        if (profileScreenViewModel.hasUserSeenCharityChooseScreen()) {
            fragmentCommunicationInterface?.openNewFragmentWithCustomAnimation(CharityChooseScreenFragment.newInstance(), CharityChooseScreenFragment.TAG, true)
        } else if (profileScreenViewModel.getMemberAssignedToCard() != null) {
            fragmentCommunicationInterface?.openNewFragmentWithCustomAnimation(CharityOnboardingScreenFragment.newInstance(true), CharityOnboardingScreenFragment.TAG, true)
        } else {
            fragmentCommunicationInterface?.openNewFragmentWithCustomAnimation(CharityOnboardingScreenFragment.newInstance(false), CharityOnboardingScreenFragment.TAG, true)
        }
    }

    private fun newMerchantRecommendationOnClick() {
        if (profileScreenViewModel.isUserLoggedIn()) {
            fragmentCommunicationInterface?.openNewFragmentWithCustomAnimation(NewMerchantRecommendationScreenFragment.newInstance(), NewMerchantRecommendationScreenFragment.TAG, true)
        } else {
            fragmentCommunicationInterface?.openNewFragment(ProfileScreenNoLoginInfo.newInstance(), ProfileScreenNoLoginInfo.TAG, true)
        }
    }

    private fun initDataObservers() {
        // The fragment is the lifecycle owner, and null emissions are ignored.
        profileScreenViewModel.pointsData.observe(this, Observer {
            it?.let { points ->
                if (points == 0.00) {
                    showNoPointsInfo()
                } else {
                    // Going through the string form keeps the decimal value as printed (0.1 stays
                    // 0.1, not its binary expansion); RoundingMode.DOWN then truncates toward
                    // zero, so 12.349 becomes 12.34 and -1.239 becomes -1.23.
                    showPointsInfo(BigDecimal(points.toString()).setScale(2, RoundingMode.DOWN).toDouble())
                }
            }
        })
        profileScreenViewModel.merchantsPointsData.observe(this, Observer {
            it?.let { merchantsPoints ->
                showMerchantsPointInfo(merchantsPoints)
            }
        })
    }

    /**
     * Clears all sections and drops the adapter first, so data arriving after this call rebuilds
     * the list. The spinner stays visible until a points emission hides it.
     */
    fun initScreenDependOnUserLoginStatus() {
        resetScreen()

        if (profileScreenViewModel.isUserLoggedIn()) {
            view!!.findViewById<ProgressBar>(R.id.spinner).visibility = View.VISIBLE
            profileScreenViewModel.getWalletBalance(0)
        } else {
            showNoLogInInfo()
        }
    }

    private fun showNoLogInInfo() {
        view!!.findViewById<ProgressBar>(R.id.spinner).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.pointsInfoSection).visibility = View.GONE
        view!!.findViewById<View>(R.id.noPointsInfoSection).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.profileScreenNoPointsDescription).text = getString(R.string.no_login_info_text)
    }

    private fun showNoPointsInfo() {
        view!!.findViewById<ProgressBar>(R.id.spinner).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.pointsInfoSection).visibility = View.GONE
        view!!.findViewById<View>(R.id.noPointsInfoSection).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.profileScreenNoPointsDescription).text = getString(R.string.no_points_info_text)
    }

    private fun showPointsInfo(pointsOverall: Double) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale is.
        view!!.findViewById<TextView>(R.id.totalPoints).text =
            String.format(Locale.US, getString(R.string.merchant_points_total), pointsOverall)
        view!!.findViewById<ProgressBar>(R.id.spinner).visibility = View.GONE
        view!!.findViewById<View>(R.id.noPointsInfoSection).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.pointsInfoSection).visibility = View.VISIBLE
    }

    private fun showMerchantsPointInfo(merchantsPoints: MerchantWalletPaginationViewModel) {
        // Data arriving while the fragment has no activity is dropped.
        activity?.let {
            if (merchantsTransactionsAdapter == null) {
                // Only the first page passes through addUniversalPointsInformation; later pages
                // are appended raw in updatePageData. The result is copied into a new ArrayList
                // for the adapter.
                val pointsCollectedFromMerchantData =
                    profileScreenViewModel.addUniversalPointsInformation(merchantsPoints.content)
                merchantsTransactionsAdapter =
                    MerchantsTransactionsAdapter(ArrayList(pointsCollectedFromMerchantData), it.applicationContext)
                // Horizontal, not reversed; the scroll listener is built on this same manager.
                linearLayoutManager = LinearLayoutManager(it.applicationContext, LinearLayoutManager.HORIZONTAL, false)
                initInfiniteScrollListener(merchantsPoints)
                initMerchantPointsRecyclerView()
            } else if (merchantsTransactionsAdapter != null) {
                updatePageData(merchantsPoints)
            }
        }
    }

    private fun initInfiniteScrollListener(merchantsPoints: MerchantWalletPaginationViewModel) {
        infiniteScrollListener = InfiniteScrollListener(linearLayoutManager, this)
        // Page state starts from the first page's isLastPage and currentPage; onLoadMore later
        // reads currentPage back to choose the next page.
        infiniteScrollListener.setPageInfo(merchantsPoints.isLastPage, merchantsPoints.currentPage)
        infiniteScrollListener.setLoaded()
    }

    private fun initMerchantPointsRecyclerView() {
        // The RecyclerView gets the scroll listener, the layout manager and the adapter on every
        // first-page build.
        view!!.findViewById<RecyclerView>(R.id.pointsCollectedFromMerchant).addOnScrollListener(infiniteScrollListener)
        view!!.findViewById<RecyclerView>(R.id.pointsCollectedFromMerchant).layoutManager = linearLayoutManager
        view!!.findViewById<RecyclerView>(R.id.pointsCollectedFromMerchant).adapter = merchantsTransactionsAdapter
    }

    private fun updatePageData(merchantsPoints: MerchantWalletPaginationViewModel) {
        merchantsTransactionsAdapter?.let {
            // The spinner item that onLoadMore appended is removed before new items are added, so
            // it does not end up in the middle of the list. The page info is then updated so the
            // next onLoadMore asks for the page after this one.
            it.removeSpinnerFromLastPosition()
            infiniteScrollListener.setLoaded()
            it.addData(merchantsPoints.content)
            infiniteScrollListener.setPageInfo(merchantsPoints.isLastPage, merchantsPoints.currentPage)
        }
    }

    /**
     * Setting the adapter to null makes showMerchantsPointInfo treat the next page as the first
     * one.
     */
    private fun resetScreen() {
        view!!.findViewById<ProgressBar>(R.id.spinner).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.pointsInfoSection).visibility = View.GONE
        view!!.findViewById<View>(R.id.noPointsInfoSection).visibility = View.GONE
        merchantsTransactionsAdapter = null
    }

    /**
     * Example: with currentPage 0, the spinner item is added and page 1 is requested. The result
     * comes back through merchantsPointsData and reaches updatePageData.
     */
    override fun onLoadMore() {
        merchantsTransactionsAdapter?.addSpinnerAtLastPosition()

        val currentPage = infiniteScrollListener.currentPage
        profileScreenViewModel.getWalletBalance(currentPage + 1)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_profile_screen
    }

    companion object {
        /**
         * The simple class name is passed as the tag together with new instances, like the TAG of
         * each screen opened from here.
         */
        val TAG = ProfileScreenFragment::class.java.simpleName

        fun newInstance(): ProfileScreenFragment {
            return ProfileScreenFragment()
        }
    }
}
