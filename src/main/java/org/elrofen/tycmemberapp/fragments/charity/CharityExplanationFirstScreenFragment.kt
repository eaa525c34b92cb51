/*
 * Shows the first charity onboarding page: in onFragmentReady it fills the shared explanation
 * layout with the charity icon, a title and an HTML caption. It takes no arguments and no
 * callback, so newInstance only constructs it.
 */
package org.elrofen.tycmemberapp.fragments.charity

import android.text.Html
import android.widget.ImageView
import android.widget.TextView

import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.fragments.BaseFragment

class CharityExplanationFirstScreenFragment : BaseFragment() {

    companion object {
        val TAG = CharityExplanationFirstScreenFragment::class.java.simpleName

        fun newInstance(): CharityExplanationFirstScreenFragment {
            return CharityExplanationFirstScreenFragment()
        }
    }

    override fun onFragmentReady() {
        requireView().findViewById<ImageView>(R.id.image).setImageResource(R.mipmap.charity_icon)
        requireView().findViewById<TextView>(R.id.title).text = getString(R.string.donate_cashback_plus)
        val description = resources.getText(R.string.charity_first_screen_caption)
        // The caption is turned into a string and parsed as HTML, so markup in it shows as
        // formatting.
        requireView().findViewById<TextView>(R.id.description).text = Html.fromHtml(description.toString())

    }

    override fun getLayout(): Int = R.layout.fragment_charity_explanation_screen

}
