/*
 * Shows the privacy policy as HTML with clickable links, plus a version line, inside the home
 * activity. A boolean argument passed to newInstance decides whether the bottom shadow is shown
 * and the top-bar back button hidden, or the reverse. Pressing accept stores false under an
 * introduction preference key and replaces this fragment with the home screen fragment.
 */
package org.elrofen.tycmemberapp.fragments.privacyPolicy

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.activities.home.FragmentCommunicationInterface
import org.elrofen.tycmemberapp.activities.home.HomeActivity
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.fragments.home.HomeScreenFragment
import org.elrofen.tycmemberapp.managers.preferences.SharedPreferencesManager

class PrivacyPolicyScreenFragment : BaseFragment() {


    private lateinit var sharedPreferencesManager: SharedPreferencesManager
    private lateinit var parentActivity: HomeActivity

    companion object{

        val TAG = PrivacyPolicyScreenFragment::class.java.simpleName

        /**
         * Bundle key for the boolean that newInstance writes and onFragmentReady reads back.
         */
        val displayNavigationTag: String = "shouldDisplayNavigation"

        /**
         * Creates a new fragment instance
         * @param shouldDisplayAcceptButton if <var>true</var> the bottom shadow is shown and the top bar back button is hidden;
         * otherwise the bottom shadow is hidden and the back button is shown
         *
         */
        fun newInstance(shouldDisplayAcceptButton: Boolean): PrivacyPolicyScreenFragment {

            // Creates a bundle with the navigation display flag
            val arguments = Bundle()
            arguments.putBoolean(displayNavigationTag, shouldDisplayAcceptButton)

            // Creates a new instance of a PrivacyPolicyScreenFragment with the accepted arguments bundled
            val fragment: PrivacyPolicyScreenFragment = PrivacyPolicyScreenFragment()
            fragment.arguments = arguments

            //return newly created fragment instance
            return fragment
        }
    }

    override fun onFragmentReady() {
        requireView().findViewById<TextView>(R.id.versionNumber).text =
                String.format(
                        getString(R.string.version_1_0), "1.1.3")

        requireView().findViewById<TextView>(R.id.privacyPolicyText).text = HtmlCompat.fromHtml(getString(R.string.privacy_policy_text), HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Without LinkMovementMethod, links in the HTML text would render but not respond to taps.
        requireView().findViewById<TextView>(R.id.privacyPolicyText).movementMethod = LinkMovementMethod.getInstance()

        // The cast throws if the fragment is hosted by any activity other than HomeActivity.
        parentActivity = activity as HomeActivity
        sharedPreferencesManager = SharedPreferencesManager(context!!)

        // Listeners are attached only after sharedPreferencesManager is initialized, because the
        // accept handler uses it.
        initButtonListeners()

        // With no arguments bundle, the shadow and back button keep whatever state the layout and
        // top bar already had.
        if(arguments != null)
            setNavigationVisibility(requireArguments().getBoolean(displayNavigationTag))
    }

    fun initButtonListeners(){
        requireView().findViewById<Button>(R.id.acceptButton).setOnClickListener{
            acceptButtonOnClick()
        }
    }

    fun acceptButtonOnClick(){
        // The key must match, character for character, whatever reads this preference elsewhere.
        sharedPreferencesManager.putBoolean("shoudAppDisplayIntroduction", false)
        // If no communication interface is attached, the flag is still saved but no navigation
        // happens.
        this.fragmentCommunicationInterface?.replaceCurrentFragment(HomeScreenFragment.newInstance(), HomeScreenFragment.TAG, true)
    }

    private fun setNavigationVisibility(isVisible: Boolean){
        // For example, newInstance(true) shows the shadow and hides the back button.
        if(isVisible){
            requireView().findViewById<FrameLayout>(R.id.bottomShadow).visibility = View.VISIBLE
            fragmentCommunicationInterface?.setTopbarBackButtonVisibility(false)
        }
        else{
            requireView().findViewById<FrameLayout>(R.id.bottomShadow).visibility = View.GONE
            fragmentCommunicationInterface?.setTopbarBackButtonVisibility(true)
        }
    }

    override fun getLayout(): Int = R.layout.fragment_privacy_policy_screen
}
