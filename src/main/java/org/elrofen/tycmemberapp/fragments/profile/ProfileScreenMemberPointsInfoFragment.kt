/*
 * Shows a member points info popup in the shared profile popup layout, with an award image, a
 * title, an HTML-formatted description and an accept button. onFragmentReady takes the host
 * activity, wires the accept button (which also fills the screen) and then the pull-to-dismiss
 * layout. Both the accept button and a completed pull gesture call backToPreviousFragment on
 * fragmentCommunicationInterface, and do nothing if that interface is null.
 */
package org.elrofen.tycmemberapp.fragments.profile

import android.text.Html
import android.view.View
import com.github.fatihsokmen.pulltodismiss.PullDismissLayout
import kotlinx.android.synthetic.main.fragment_profile_screen_popup_layout.*
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.activities.home.HomeActivity
import org.elrofen.tycmemberapp.fragments.BaseFragment

class ProfileScreenMemberPointsInfoFragment : BaseFragment(),
        PullDismissLayout.Listener{
    private lateinit var parentActivity: HomeActivity


    companion object {
        val TAG = ProfileScreenMemberPointsInfoFragment::class.java.simpleName
        fun newInstance() = ProfileScreenMemberPointsInfoFragment()
    }

    override fun getLayout(): Int = R.layout.fragment_profile_screen_popup_layout

    override fun onFragmentReady() {
        // This cast throws ClassCastException if the fragment is attached to any activity other
        // than HomeActivity.
        parentActivity = activity as HomeActivity
        initButtonListeners()
        initDismissLayout()
    }

    fun initButtonListeners() {
        acceptButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                acceptButtonOnClick()
            }

        })
        // The screen content is filled from here rather than from onFragmentReady, so the texts
        // and image are set right after the click listener is attached.
        initScreen()
    }

    fun acceptButtonOnClick(){
        fragmentCommunicationInterface?.backToPreviousFragment()
    }

    private fun initScreen() {
        image.setImageResource(R.drawable.award)
        title.text = getString(R.string.member_points_info)
        description.text =
                Html.fromHtml(getText(R.string.profile_screen_points_info_view_caption).toString())
        acceptButton.text = getString(R.string.accept)
    }

    private fun initDismissLayout() {
        // This fragment is the listener, so onDismissed and onShouldInterceptTouchEvent below are
        // called by this layout.
        pullToDismissLayout.setListener(this)
        pullToDismissLayout.setAnimateAlpha(true)
    }

    override fun onDismissed() {
        fragmentCommunicationInterface?.backToPreviousFragment()
    }

    override fun onShouldInterceptTouchEvent(): Boolean = false
}
