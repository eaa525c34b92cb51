/*
 * Shows an onboarding page on the shared explanation layout, with the charity icon, a title and a
 * plain caption. It reveals the register button and sends its clicks to the onboarding callback.
 * That callback comes from newInstance or, after recreation, from the parent fragment.
 */
package org.elrofen.tycmemberapp.fragments.charity

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.fragments.charity.helper.CharityOnboardingClickInterface

class CharityExplanationThirdScreenFragment : BaseFragment() {

    /**
     * Assigned in newInstance; a page the system recreates takes its parent, the onboarding
     * screen, instead. The register button's listener calls it.
     */
    lateinit var charityOnboardingClickInterface: CharityOnboardingClickInterface

    companion object {
        val TAG = CharityExplanationThirdScreenFragment::class.java.simpleName
        fun newInstance(
                charityOnboardingClickInterface: CharityOnboardingClickInterface
        ): CharityExplanationThirdScreenFragment {
            val charityExplanationThirdScreenFragment = CharityExplanationThirdScreenFragment()
            charityExplanationThirdScreenFragment.charityOnboardingClickInterface =
                    charityOnboardingClickInterface
            return charityExplanationThirdScreenFragment
        }
    }

    override fun onFragmentReady() {
        // This is resolved before initButtonListeners, so the register click has a target. The
        // cast throws when the parent is missing or lacks the interface.
        if (!::charityOnboardingClickInterface.isInitialized) charityOnboardingClickInterface = parentFragment as CharityOnboardingClickInterface
        requireView().findViewById<ImageView>(R.id.image).setImageResource(R.mipmap.charity_icon)
        requireView().findViewById<TextView>(R.id.title).text = getString(R.string.register_card)
        // Unlike the other pages, this caption is set with getString, so it is not parsed as HTML.
        requireView().findViewById<TextView>(R.id.description).text = getString(R.string.charity_third_screen_caption)
        // The register button is revealed every time this page is shown, with no flag to check.
        requireView().findViewById<Button>(R.id.registerButton).visibility = View.VISIBLE
        initButtonListeners()
    }

    /**
     * This is expression-bodied, so it returns setOnClickListener's Unit. onFragmentReady calls it
     * once the callback is resolved.
     */
    fun initButtonListeners() =
            requireView().findViewById<Button>(R.id.registerButton)
                    .setOnClickListener { charityOnboardingClickInterface.registerButtonOnClick() }

    override fun getLayout(): Int = R.layout.fragment_charity_explanation_screen

}
