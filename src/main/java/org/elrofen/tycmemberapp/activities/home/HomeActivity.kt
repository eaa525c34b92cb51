/*
 * Hosts the app's main screens as fragments in one container and drives the shared top bar and
 * bottom menu from the tag of whichever fragment is on top. Navigation requests come from
 * fragments through FragmentCommunicationInterface and from the bar buttons. Each opening path
 * attaches this activity as the fragment's callback, restyles the bars through
 * setNavigationUiForFragment, then hands the fragment to the base class. Back navigation treats
 * the last entry of supportFragmentManager.fragments as the current screen, pops, and restyles for
 * the new top. Location permission requests and QR scan results are also handled here, and the
 * scan results are forwarded to the card-add fragment.
 */
package org.elrofen.tycmemberapp.activities.home

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.zxing.integration.android.IntentIntegrator
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsRequest
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.activities.BaseActivity
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.fragments.card.CardAddScreenFragment
import org.elrofen.tycmemberapp.fragments.card.CardNoneScreenFragment
import org.elrofen.tycmemberapp.fragments.card.CardRegistrationFragment
import org.elrofen.tycmemberapp.fragments.card.CardScreenFragment
import org.elrofen.tycmemberapp.fragments.charity.CharityChooseScreenFragment
import org.elrofen.tycmemberapp.fragments.charity.CharityOnboardingScreenFragment
import org.elrofen.tycmemberapp.fragments.home.HomeScreenFragment
import org.elrofen.tycmemberapp.fragments.introduction.IntroductionScreenFragment
import org.elrofen.tycmemberapp.fragments.map.MapFragment
import org.elrofen.tycmemberapp.fragments.merchant.MerchantDetailScreenFragment
import org.elrofen.tycmemberapp.fragments.merchant.MerchantMoreOffersScreen
import org.elrofen.tycmemberapp.fragments.privacyPolicy.PrivacyPolicyScreenFragment
import org.elrofen.tycmemberapp.fragments.profile.ProfileScreenFragment
import org.elrofen.tycmemberapp.fragments.profile.ProfileScreenMemberPointsInfoFragment
import org.elrofen.tycmemberapp.fragments.profile.ProfileScreenNoLoginInfo
import org.elrofen.tycmemberapp.fragments.profile.ProfileScreenPrizeInfoFragment
import org.elrofen.tycmemberapp.fragments.recommendation.NewMerchantRecommendationScreenFragment
import org.elrofen.tycmemberapp.fragments.region.RegionScreenFragment
import org.elrofen.tycmemberapp.fragments.search.SearchScreenFragment
import org.elrofen.tycmemberapp.managers.preferences.SharedPreferencesManager
import org.elrofen.tycmemberapp.viewmodels.shared.FragmentSharedViewModel

class HomeActivity : BaseActivity(), FragmentCommunicationInterface {

    /**
     * Layout the base activity inflates; it must contain the fragment container, top bar and
     * bottom menu views looked up by id below.
     */
    override fun getLayout(): Int {
        return R.layout.activity_home
    }

    /**
     * Container id the base class's show and replace helpers place fragments into.
     */
    override fun getFragmentContainerId(): Int {
        return R.id.fragment_container_home
    }

    /**
     * Assigned in onActivityReady before the first fragment opens, because startFirstFragment and
     * cardOnClick read flags from it.
     */
    private lateinit var sharedPreferencesManager: SharedPreferencesManager

    // Fragment communication
    lateinit var sharedViewModel: FragmentSharedViewModel

    // Permission helper
    val permissionCheckerFragmentTag =
        "com.livinglifetechway.quickpermissions_kotlin.util.PermissionCheckerFragment"

    /**
     * Stays null until onActivityReady obtains the instance.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Order matters: preferences must exist before startFirstFragment reads the introduction flag.
     * sharedViewModel is assigned only after the first fragment opens, which works because
     * setNavigationUiForFragment reads it only for the merchant detail tag, and that is never the
     * first screen.
     */
    override fun onActivityReady() {
        // Firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        sharedPreferencesManager = SharedPreferencesManager(baseContext)

        // Listeners are attached before any fragment is shown, so the bar buttons work from the
        // first screen.
        initButtonListeners()
        startFirstFragment()

        // Fragment comunnication init
        sharedViewModel = ViewModelProviders.of(this).get(FragmentSharedViewModel::class.java)

        initSystemBarTheme()
    }

    /**
     * Status bar colour and light icons are applied once per activity start, after the first
     * fragment's bar styling.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun initSystemBarTheme()
    {
        window.statusBarColor =
            ContextCompat.getColor(this,
                R.color.main_background_color
            )
        val decor: View = window.decorView
        // Light-status-bar flag switches the status bar icons to dark so they stay visible on the
        // light background colour set above.
        decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /**
     * Chooses back behaviour from the current top fragment's tag. The home screen closes the task,
     * and listed detail screens pop one level. The recommendation screen delegates to its own
     * chevron handler, and charity choice jumps back to home or profile. Any other tag, such as
     * the introduction or profile, leaves the press unhandled and nothing happens.
     */
    override fun onBackPressed()
    {
        val currentFragmentTag = getFragmentStackTopFragment().tag
        if (currentFragmentTag == HomeScreenFragment.TAG) {
            finishAndRemoveTask()
        } else if (backButtonFragmentList.contains(currentFragmentTag)) {
            backToPreviousFragment()
        } else if (currentFragmentTag == NewMerchantRecommendationScreenFragment.TAG) {
            // The cast is guarded by the tag comparison above, so the top fragment is known to be
            // this type.
            val fragment = getFragmentStackTopFragment() as NewMerchantRecommendationScreenFragment
            fragment.backChevronOnClick()
        } else if (currentFragmentTag == CharityChooseScreenFragment.TAG) {
            backToBasicFragment()
        }
    }


    /*
        FRAGMENT COMMUNICATION INTERFACE
    */

    override fun openNewFragment(fragment: BaseFragment, tag: String, shouldAddToBackstack: Boolean)
    {
        // Every opening path registers this activity as the callback first, so the new fragment
        // can request further navigation.
        fragment.setFragmentCommunicationInterface(this)
        // Bars are restyled before the transaction, so the chrome matches the fragment being
        // opened rather than the one leaving.
        setNavigationUiForFragment(tag)
        showFragment(fragment, tag, shouldAddToBackstack)

    }

    /**
     * Same as openNewFragment but slides in from the right using the two slide animations.
     */
    override fun openNewFragmentWithCustomAnimation(
        fragment: BaseFragment,
        tag: String,
        shouldAddToBackstack: Boolean
    ) {
        fragment.setFragmentCommunicationInterface(this)
        setNavigationUiForFragment(tag)
        showFragmentWithAnimation(fragment, tag, R.anim.fragment_slide_right_in, R.anim.fragment_slide_right_out, shouldAddToBackstack)
    }

    /**
     * Same callback and bar setup, but delegates to the base replaceFragment instead of
     * showFragment.
     */
    override fun replaceCurrentFragment(
        fragment: BaseFragment,
        tag: String,
        shouldAddToBackstack: Boolean
    ) {
        fragment.setFragmentCommunicationInterface(this)
        setNavigationUiForFragment(tag)
        replaceFragment(fragment, tag, shouldAddToBackstack)
    }

    /**
     * Pops one entry synchronously so that the new top fragment can be read right away and the
     * bars restyled for it. If the revealed fragment has a null tag, the bars keep their current
     * state.
     */
    override fun backToPreviousFragment() {
        if (supportFragmentManager.fragments.isNotEmpty()) {
            supportFragmentManager.popBackStackImmediate()
            val targetTag = getFragmentStackTopFragment().tag
            if (targetTag != null) {
                setNavigationUiForFragment(targetTag)
            }
        }
    }

    /**
     * Pops repeatedly until home or profile is on top, then restyles once for that screen. For
     * example, with home, charity onboarding and charity choice stacked, two pops leave home on
     * top and setHomeFragmentUI runs.
     */
    override fun backToBasicFragment() {
        if (supportFragmentManager.fragments.isNotEmpty()) {
            while (getFragmentStackTopFragment().tag != HomeScreenFragment.TAG && getFragmentStackTopFragment().tag != ProfileScreenFragment.TAG) {
                supportFragmentManager.popBackStackImmediate()
            }
            val targetTag = getFragmentStackTopFragment().tag
            if (targetTag != null) {
                setNavigationUiForFragment(targetTag)
            }
        }
    }



    /**
     * Lets fragments set the top bar title text directly, overriding titles chosen by the UI
     * customisation methods.
     */
    override fun setTopbarCaption(title: String) {
        setTopbarTitle(title)
    }

    override fun askForPermissions() {
        permissionHelper()
    }

    /**
     * Runs after login: it refreshes an existing profile screen so it reflects the new login
     * state, unwinds to home or profile, and then opens the card screen on top.
     */
    override fun openCardViewAfterLoginSuccess() {
        // Initialization profile screen after successful login
        val profileScreenFragment = supportFragmentManager.findFragmentByTag(ProfileScreenFragment.TAG)
        // The profile fragment is only present if the user opened it earlier; otherwise there is
        // nothing to refresh.
        if (profileScreenFragment != null) {
            (profileScreenFragment as ProfileScreenFragment).initScreenDependOnUserLoginStatus()
        }

        // Back to profile or home fragment
        while (getFragmentStackTopFragment().tag != HomeScreenFragment.TAG && getFragmentStackTopFragment().tag != ProfileScreenFragment.TAG) {
            // Uses backToPreviousFragment rather than a raw pop, so the bars are restyled after
            // each step of the unwind.
            backToPreviousFragment()
        }

        val cardFragment = CardScreenFragment.newInstance()
        val cardFragmentTag = CardScreenFragment.TAG
        openNewFragment(cardFragment, cardFragmentTag, true)
    }

    /**
     * Same refresh and unwind as after login, but no new screen is opened, so home or profile ends
     * up visible.
     */
    override fun cardSuccesfullyRemoved() {
        // Initialization profile screen after removing card
        val profileScreenFragment = supportFragmentManager.findFragmentByTag(ProfileScreenFragment.TAG)
        if (profileScreenFragment != null) {
            (profileScreenFragment as ProfileScreenFragment).initScreenDependOnUserLoginStatus()
        }

        // Back to profile or home fragment
        while (getFragmentStackTopFragment().tag != HomeScreenFragment.TAG && getFragmentStackTopFragment().tag != ProfileScreenFragment.TAG) {
            backToPreviousFragment()
        }
    }

    /**
     * Only this top bar toggle is public, so fragments can hide the chevron themselves. Screens
     * whose UI setup never calls it keep whatever visibility the previous screen left.
     */
    override fun setTopbarBackButtonVisibility(isVisible: Boolean) {
        val backButton = findViewById<ImageView>(R.id.backChevron)
        backButton.visibility = if (isVisible) { View.VISIBLE } else { View.GONE }
    }


    /*
        PERMISSIONS HELPER
    */

    private fun permissionRationalMethod(quickPermissionsRequest: QuickPermissionsRequest) {
        // Shown when the system suggests explaining the request. Try again re-runs the permission
        // request, while cancel aborts it and clears the library's checker fragment, so it no
        // longer counts as the top of the stack.
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.permission_rationale_info))
            .setPositiveButton(getString(R.string.try_again)) { _, _ -> quickPermissionsRequest.proceed() }
            .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                quickPermissionsRequest.cancel()
                removePermissionFragmentFromBackstack()
            }
            .show()
    }

    /**
     * Shown when the user blocked the request permanently, so only the app settings screen can
     * grant it. Cancel clears the checker fragment the same way as the rationale dialog.
     */
    private fun permissionPermamentlyDeniedMethod(quickPermissionsRequest: QuickPermissionsRequest) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.permission_permanently_denied_info))
            .setPositiveButton(getString(R.string.settings)) { _, _ -> quickPermissionsRequest.openAppSettings() }
            .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                quickPermissionsRequest.cancel()
                removePermissionFragmentFromBackstack()
            }
            .show()
    }

    /**
     * Routes the rationale and permanently denied cases to the two dialogs above; handleRationale
     * enables the rationale branch.
     */
    val quickPermissionOption =
        QuickPermissionsOptions(
            rationaleMethod = { permissionRationalMethod(it) },
            permanentlyDeniedMethod = { permissionPermamentlyDeniedMethod(it) },
            handleRationale = true
        )

    /**
     * Requests fine and coarse location together. The trailing block runs only once both are
     * granted; it flags the grant in the shared view model for observing fragments and then drops
     * the checker fragment.
     */
    private fun permissionHelper() = runWithPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        options = quickPermissionOption
    ) {
        sharedViewModel.setPermissionState(true)
        removePermissionFragmentFromBackstack()
    }

    /**
     * The permission library adds a fragment that would otherwise remain the last entry in the
     * fragments list and break the top-fragment checks. It is removed only when it is on top and
     * its tag equals permissionCheckerFragmentTag.
     */
    private fun removePermissionFragmentFromBackstack() {
        val topFragmentTag = getFragmentStackTopFragment().tag
        val fragmentPermission = supportFragmentManager.findFragmentByTag(topFragmentTag)

        // Remove fragment only if is a permission checker
        if (fragmentPermission != null) {
            if (topFragmentTag == permissionCheckerFragmentTag) {
                supportFragmentManager.beginTransaction().remove(fragmentPermission).commit()
            }
        }
    }


    /**
     * First launch defaults to the introduction, because the flag is read with default true. That
     * screen is opened without back stack entry and with the bottom menu hidden. Otherwise home is
     * opened and added to the back stack.
     */
    private fun startFirstFragment() {
        if (sharedPreferencesManager.getBoolean("shoudAppDisplayIntroduction", true)) {
            setBottomMenuVisibility(false)
            val introductionFragment = IntroductionScreenFragment.newInstance()
            val introductionFragmentTag = IntroductionScreenFragment.TAG
            openNewFragment(introductionFragment, introductionFragmentTag, false)
        } else {
            val homeFragment = HomeScreenFragment.newInstance()
            val homeFragmentTag = HomeScreenFragment.TAG
            openNewFragment(homeFragment, homeFragmentTag, true)
        }
    }

    /**
     * The current screen is taken as the last fragment in the manager's list. With no fragments
     * the index is -1, and the list access throws IndexOutOfBoundsException.
     */
    private fun getFragmentStackTopFragment(): Fragment {
        return supportFragmentManager.fragments[supportFragmentManager.fragments.size - 1]
    }

    /**
     * Tags whose system back press and top bar chevron both do a plain one-level pop; see
     * onBackPressed.
     */
    private val backButtonFragmentList = listOf(SearchScreenFragment.TAG, RegionScreenFragment.TAG, MerchantDetailScreenFragment.TAG, MerchantMoreOffersScreen.TAG, MapFragment.TAG, CardAddScreenFragment.TAG, CardRegistrationFragment.TAG, PrivacyPolicyScreenFragment.TAG, CharityOnboardingScreenFragment.TAG)


    /*
        UI
    */
    fun initButtonListeners() {
        // Each bar view is bound to its click handler; the lookups require these ids to exist in
        // the activity_home layout.
        findViewById<LinearLayout>(R.id.homeButton).setOnClickListener { homeOnClick() }
        findViewById<ImageView>(R.id.bottom_bar_card).setOnClickListener { cardOnClick() }
        findViewById<LinearLayout>(R.id.profileButton).setOnClickListener { profileOnClick() }
        findViewById<ImageView>(R.id.backChevron).setOnClickListener { backButtonTopbarOnClick() }
        findViewById<ImageView>(R.id.extraButton).setOnClickListener { extraButtonOnClick() }
    }

    /**
     * Home acts only from the profile screen, where a single pop returns to the screen below. If
     * that is home, setHomeFragmentUI restores the home menu styling.
     */
    private fun homeOnClick() {
        if (getFragmentStackTopFragment().tag == ProfileScreenFragment.TAG) {
                backToPreviousFragment()
        }
    }

    /**
     * Reads the login flag with default false, so an unset flag shows the no-card screen.
     */
    private fun cardOnClick() {
        if (sharedPreferencesManager.getBoolean("isUserLogged", false)) {
            val cardFragment = CardScreenFragment.newInstance()
            val cardFragmentTag = CardScreenFragment.TAG
            openNewFragment(cardFragment, cardFragmentTag, true)
        } else {
            val cardNoneFragment = CardNoneScreenFragment.newInstance()
            val cardNoneFragmentTag = CardNoneScreenFragment.TAG
            openNewFragment(cardNoneFragment, cardNoneFragmentTag, true)
        }
    }

    /**
     * The tag guard prevents stacking a second profile screen. The menu restyle is explicit
     * because setProfileFragmentUI leaves the menu icons unchanged.
     */
    private fun profileOnClick() {
        if (getFragmentStackTopFragment().tag != ProfileScreenFragment.TAG) {
            val profileFragment = ProfileScreenFragment.newInstance()
            val profileFragmentTag = ProfileScreenFragment.TAG
            openNewFragmentWithCustomAnimation(profileFragment, profileFragmentTag, true)
            setMenuInProfileScreenStyle()
        }
    }

    /**
     * The extra button is shown only on the charity choice screen, where it opens the onboarding
     * screen in info mode.
     */
    private fun extraButtonOnClick() {
        if (getFragmentStackTopFragment().tag == CharityChooseScreenFragment.TAG) {
            val charityOnboardingFragment = CharityOnboardingScreenFragment.newInstance(
                isCardRegistered = false,
                isOpeningAsInfo = true
            )
            val charityOnboardingFragmentTag = CharityOnboardingScreenFragment.TAG
            openNewFragmentWithCustomAnimation(charityOnboardingFragment, charityOnboardingFragmentTag, true)
        }
    }

    /**
     * The top bar chevron mirrors onBackPressed for charity choice and recommendation. Every other
     * tag does a plain pop, including tags outside backButtonFragmentList.
     */
    private fun backButtonTopbarOnClick() {
        if (getFragmentStackTopFragment().tag == CharityChooseScreenFragment.TAG) {
            backToBasicFragment()
        } else if (getFragmentStackTopFragment().tag == NewMerchantRecommendationScreenFragment.TAG) {
            val fragment = getFragmentStackTopFragment() as NewMerchantRecommendationScreenFragment
            fragment.backChevronOnClick()
        } else {
            backToPreviousFragment()
        }
    }

    /**
     * Highlights the profile entry: the profile icon and caption take the active look, and home
     * takes the profile-mode look.
     */
    private fun setMenuInProfileScreenStyle() {
        findViewById<ImageView>(R.id.bottom_bar_home).setImageResource(R.mipmap.icon_home_profile)
        findViewById<ImageView>(R.id.bottom_bar_profile).setImageResource(R.mipmap.icon_user_profile)
        findViewById<TextView>(R.id.bottom_bar_home_caption).setTextColor(ContextCompat.getColor(applicationContext,
            R.color.bottom_menu_profile_text_color
        )
        )
        findViewById<TextView>(R.id.bottom_bar_profile_caption).setTextColor(ContextCompat.getColor(applicationContext,
            R.color.regular_font_color
        )
        )
    }

    /**
     * The reverse of the profile styling, applied through setHomeFragmentUI whenever home becomes
     * the top screen.
     */
    private fun setMenuInHomeScreenStyle() {
        findViewById<ImageView>(R.id.bottom_bar_home).setImageResource(R.mipmap.icon_home)
        findViewById<ImageView>(R.id.bottom_bar_profile).setImageResource(R.mipmap.icon_user)
        findViewById<TextView>(R.id.bottom_bar_home_caption).setTextColor(ContextCompat.getColor(applicationContext,
            R.color.regular_font_color
        )
        )
        findViewById<TextView>(R.id.bottom_bar_profile_caption).setTextColor(ContextCompat.getColor(applicationContext,
            R.color.bottom_menu_profile_text_color
        )
        )
    }


    /*
        UI HELPERS
    */

    fun setBottomMenuVisibility(isVisible: Boolean) {
        // GONE removes the menu from layout, so the container can use that space.
        if (isVisible) {
            findViewById<View>(R.id.bottomMenu).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.bottomMenu).visibility = View.GONE
        }
    }

    private fun setTopbarVisibility(isVisible: Boolean) {
        // Uses GONE, so a hidden top bar gives its height to the content below.
        findViewById<LinearLayout>(R.id.topbar).visibility = if (isVisible) { View.VISIBLE } else { View.GONE }
    }

    private fun setTopbarTitle(title: String) {
        findViewById<TextView>(R.id.topbarViewTitle).text = title
    }

    private fun setTopbarExtraButtonVisibility(isVisible: Boolean) {
        // Uses INVISIBLE instead of GONE, so the hidden button still occupies its layout space in
        // the top bar.
        findViewById<ImageView>(R.id.extraButton).visibility = if (isVisible) { View.VISIBLE } else { View.INVISIBLE }
    }

    private fun setNavigationUiForFragment(fragmentTag: String) {
        // Tags with no branch, such as the introduction, leave both bars exactly as the previous
        // screen set them. The three profile info tags only hide the bottom menu and leave the top
        // bar unchanged.
        when(fragmentTag) {
            HomeScreenFragment.TAG -> {
                setHomeFragmentUI()
            }
            RegionScreenFragment.TAG -> {
                setLocalizationFragmentUI()
            }
           SearchScreenFragment.TAG -> {
                setSearchFragmentUI()
            }
            MerchantDetailScreenFragment.TAG -> {
                setMerchantDetailsFragmentUI()
            }
            NewMerchantRecommendationScreenFragment.TAG -> {
                setNewMerchantRecommendationFragmentUI()
            }
            ProfileScreenFragment.TAG -> {
                setProfileFragmentUI()
            }
            PrivacyPolicyScreenFragment.TAG -> {
                setPrivacyPolicyFragmentUI()
            }
            MerchantMoreOffersScreen.TAG -> {
                setMechantMoreOffersFragmentUI()
            }
            CardNoneScreenFragment.TAG -> {
                setNoneCardFragmentUI()
            }
            CardAddScreenFragment.TAG -> {
                setAddCardFragmenyUI()
            }
            CardScreenFragment.TAG -> {
                setRegisteredCardFragmentUI()
            }
            CardRegistrationFragment.TAG -> {
                setRegistrationFragmentUI()
            }
            CharityOnboardingScreenFragment.TAG -> {
                setCharityOnboardingFragmentUI()
            }
            CharityChooseScreenFragment.TAG -> {
                setCharityChooseFragmentUI()
            }
            ProfileScreenMemberPointsInfoFragment.TAG -> {
                setBottomMenuVisibility(false)
            }
            ProfileScreenPrizeInfoFragment.TAG -> {
                setBottomMenuVisibility(false)
            }
            ProfileScreenNoLoginInfo.TAG -> {
                setBottomMenuVisibility(false)
            }
        }
    }


    /*
        MAIN ACTIVITY -> FRAGMENT COMMUNICATION
    */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The scanner helper returns null for request codes it did not issue, and contents stays
        // null when the scan was cancelled. Only a completed scan is forwarded.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents != null) {
                passQrCodeResultToFragment(requestCode, resultCode, data)
            }
        }
        // Called for all results, scanned or not, so the base class and its fragments still
        // receive them.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun passQrCodeResultToFragment(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the card-add screen consumes scan results; if it is no longer in the manager, the
        // result is dropped.
        val fragment = supportFragmentManager.findFragmentByTag(CardAddScreenFragment.TAG)
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }


    /*
        UI CUSTOMIZATIONS
    */

    private fun setHomeFragmentUI() {
        setBottomMenuVisibility(true)
        setTopbarVisibility(false)
        setMenuInHomeScreenStyle()
        setTopbarExtraButtonVisibility(false)
    }

    /**
     * Region screen setup: the bottom menu is hidden and the top bar shows the region title with a
     * back chevron.
     */
    private fun setLocalizationFragmentUI() {
        setBottomMenuVisibility(false)
        setTopbarTitle(getString(R.string.region))
        setTopbarVisibility(true)
        setTopbarExtraButtonVisibility(false)
        setTopbarBackButtonVisibility(true)
    }

    private fun setMerchantDetailsFragmentUI() {
        setBottomMenuVisibility(false)
        setTopbarVisibility(true)
        // An empty merchant name keeps whatever title the top bar already shows.
        if (sharedViewModel.currentMerchantName.isNotEmpty()) {
            setTopbarTitle(sharedViewModel.currentMerchantName)
        }
        setTopbarExtraButtonVisibility(false)
        setTopbarBackButtonVisibility(true)
    }

    private fun setNewMerchantRecommendationFragmentUI() {
        setBottomMenuVisibility(false)
        setTopbarVisibility(true)
        setTopbarTitle(getString(R.string.recommend))
        setTopbarExtraButtonVisibility(false)
        setTopbarBackButtonVisibility(true)
    }

    /**
     * The profile screen is a root like home, so the bottom menu shows and the top bar is hidden.
     * The menu highlight is set by profileOnClick.
     */
    private fun setProfileFragmentUI() {
        setBottomMenuVisibility(true)
        setTopbarVisibility(false)
        setTopbarExtraButtonVisibility(false)
    }

    /**
     * Back chevron visibility is not set here, so it keeps the state left by the previous screen.
     */
    private fun setPrivacyPolicyFragmentUI() {
        setBottomMenuVisibility(false)
        setTopbarVisibility(true)
        setTopbarTitle(getString(R.string.privacy_policy))
        setTopbarExtraButtonVisibility(false)
    }

    private fun setMechantMoreOffersFragmentUI() {
        setBottomMenuVisibility(false)
        setTopbarVisibility(true)
        setTopbarTitle(getString(R.string.merchant_offer))
        setTopbarExtraButtonVisibility(false)
        setTopbarBackButtonVisibility(true)
    }

    private fun setAddCardFragmenyUI() {
        setTopbarTitle(getString(R.string.add_card))
        setTopbarVisibility(true)
        setTopbarExtraButtonVisibility(false)
        setTopbarBackButtonVisibility(true)
        setBottomMenuVisibility(false)
    }

    /**
     * Card screens run full-screen, with both bars hidden.
     */
    private fun setNoneCardFragmentUI() {
        setBottomMenuVisibility(false)
        setTopbarVisibility(false)
        setTopbarExtraButtonVisibility(false)
    }

    private fun setRegisteredCardFragmentUI() {
        setBottomMenuVisibility(false)
        setTopbarVisibility(false)
        setTopbarExtraButtonVisibility(false)
    }

    private fun setRegistrationFragmentUI() {
        setBottomMenuVisibility(false)
        setTopbarVisibility(true)
        setTopbarTitle(getString(R.string.card_registration))
        setTopbarExtraButtonVisibility(false)
        setTopbarBackButtonVisibility(true)
    }

    private fun setCharityOnboardingFragmentUI() {
        setBottomMenuVisibility(false)
        setTopbarVisibility(true)
        setTopbarTitle(getString(R.string.charity))
        setTopbarExtraButtonVisibility(false)
        setTopbarBackButtonVisibility(true)
    }

    /**
     * The only setup that shows the extra button, which extraButtonOnClick relies on to open
     * charity info.
     */
    private fun setCharityChooseFragmentUI() {
        setBottomMenuVisibility(false)
        setTopbarVisibility(true)
        setTopbarTitle(getString(R.string.charity))
        setTopbarExtraButtonVisibility(true)
        setTopbarBackButtonVisibility(true)
    }

    /**
     * The search screen hides both bars and leaves the extra button and chevron untouched.
     */
    private fun setSearchFragmentUI() {
        setBottomMenuVisibility(false)
        setTopbarVisibility(false)
    }

}
