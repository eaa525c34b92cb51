/*
 * Shows a popup telling the user they are not logged in, using the same popup layout as the other
 * profile popups but with a card image and a log in button. It also makes the go-back button
 * visible. onFragmentReady fills the screen first, then wires both buttons and the pull-to-dismiss
 * layout. Going back and a completed pull both just close the popup. Logging in closes it and then
 * opens CardAddScreenFragment, so the user goes from this popup straight to adding a card.
 */
package org.elrofen.tycmemberapp.fragments.profile

import android.text.Html
import android.view.View
import com.github.fatihsokmen.pulltodismiss.PullDismissLayout
import kotlinx.android.synthetic.main.fragment_profile_screen_popup_layout.*
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.fragments.card.CardAddScreenFragment

class ProfileScreenNoLoginInfo : BaseFragment(),
        PullDismissLayout.Listener
{
    companion object {
        val TAG = ProfileScreenNoLoginInfo::class.java.simpleName
        fun newInstance() = ProfileScreenNoLoginInfo()
    }
    override fun getLayout(): Int = R.layout.fragment_profile_screen_popup_layout

    override fun onFragmentReady() {
        initScreen()
        initButtonListeners()
        initDismissLayout()
    }

    private fun initScreen() {
        image.setImageResource(R.drawable.credit_card)
        title.text = getString(R.string.we_are_sorry)
        description.text =
                Html.fromHtml(getText(R.string.profile_screen_no_login_info).toString())
        acceptButton.text = getString(R.string.log_in)
        // The other popups that share this layout never set this button's visibility; only this
        // one shows it, offering a way back without logging in.
        goBackButton.visibility = View.VISIBLE
    }

    private fun initButtonListeners() {
        acceptButton.setOnClickListener {
            logInButtonOnClick()
        }
        goBackButton.setOnClickListener {
            fragmentCommunicationInterface?.backToPreviousFragment()
        }
    }

    // Closes this popup, then opens the card add screen
    private fun logInButtonOnClick() {
        // The popup is removed before the card add screen opens, so the new fragment does not open
        // on top of this popup.
        fragmentCommunicationInterface?.backToPreviousFragment()
        fragmentCommunicationInterface?.
                openNewFragment(
                CardAddScreenFragment.newInstance(),
                CardAddScreenFragment.TAG, true)
    }

    override fun onShouldInterceptTouchEvent(): Boolean = false
    // setAnimateAlpha(true) makes the content fade as it is pulled, as in the other popups.
    private fun initDismissLayout() {
        pullToDismissLayout.setListener(this)
        pullToDismissLayout.setAnimateAlpha(true)
    }

    // A pull-dismiss acts like the go-back button, not like log in, so dismissing never opens the
    // card add screen.
    override fun onDismissed() {
        fragmentCommunicationInterface?.backToPreviousFragment()
    }
}
