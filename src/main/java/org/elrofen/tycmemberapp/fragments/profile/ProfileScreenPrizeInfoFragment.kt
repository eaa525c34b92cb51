/*
 * Shows a prize info popup in the shared profile popup layout, with a gift image, a title, an
 * HTML-formatted description and an accept button. onFragmentReady attaches the accept click
 * listener first, then fills the screen, then sets up pull-to-dismiss. Tapping accept and
 * completing a pull both call backToPreviousFragment, which closes the popup. If
 * fragmentCommunicationInterface is null, neither of them does anything.
 */
package org.elrofen.tycmemberapp.fragments.profile

import android.text.Html
import android.view.View
import com.github.fatihsokmen.pulltodismiss.PullDismissLayout
import kotlinx.android.synthetic.main.fragment_profile_screen_popup_layout.*
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.fragments.BaseFragment

class ProfileScreenPrizeInfoFragment : BaseFragment(),
        PullDismissLayout.Listener{

    companion object {
        val TAG = ProfileScreenPrizeInfoFragment::class.java.simpleName
        fun newInstance() = ProfileScreenPrizeInfoFragment()
    }
    override fun getLayout(): Int {
        return R.layout.fragment_profile_screen_popup_layout
    }

    override fun onFragmentReady() {
        acceptButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                acceptButtonOnClick()
            }

        })
        initScreen()
        initDismissLayout()
    }

    private fun initScreen() {
        image.setImageResource(R.drawable.gift_icon)
        title.text = getString(R.string.prize_info)
        // toString drops any styling from the resource, so the description's formatting comes only
        // from the markup parsed by Html.fromHtml.
        description.text =
                Html.fromHtml(getText(R.string.profile_screen_prize_info_description).toString())
        acceptButton.text = getString(R.string.accept)
    }

    /**
     * This is public but only the click listener in onFragmentReady calls it here. It behaves the
     * same as a pull-dismiss.
     */
    fun acceptButtonOnClick(){
        fragmentCommunicationInterface?.backToPreviousFragment()
    }

    private fun initDismissLayout() {
        pullToDismissLayout.setListener(this)
        pullToDismissLayout.setAnimateAlpha(true)
    }

    /**
     * Returning false means this fragment never asks the pull layout to intercept touch events.
     */
    override fun onShouldInterceptTouchEvent(): Boolean = false

    override fun onDismissed() {
        fragmentCommunicationInterface?.backToPreviousFragment()
    }


}
