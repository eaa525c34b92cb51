/*
 * Shows a screen for when there is no card, offering to add card details or register a card, and
 * leaves the screen in two ways. onFragmentReady wires the buttons, renders the HTML info text,
 * plays a slide-in animation on the pull-dismiss layout, loads the slide-out animation and
 * registers this fragment as the layout's listener. Tapping the card image plays the slide-out
 * animation, and its end listener returns to the previous fragment. Pulling the layout away calls
 * onDismissed, which returns the same way. The two buttons open the add or registration fragments
 * through fragmentCommunicationInterface.
 */
package org.elrofen.tycmemberapp.fragments.card

import android.text.Html
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.github.fatihsokmen.pulltodismiss.PullDismissLayout

import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.fragments.BaseFragment

class CardNoneScreenFragment : BaseFragment(), PullDismissLayout.Listener {
    /**
     * Assigned in initCloseAnimation and read in cardButtonOnClick, so it must be loaded before
     * the card image can be tapped, otherwise the lateinit access throws.
     */
    lateinit var slideDownAnimation: Animation

    companion object {
        val TAG: String = CardNoneScreenFragment::class.java.simpleName

        fun newInstance(): CardNoneScreenFragment {
            return CardNoneScreenFragment()
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_card_none_screen
    }

    /**
     * The button listeners are attached before slideDownAnimation is loaded, but all five steps
     * run in this one call, so the animation is set before any tap can be handled.
     */
    override fun onFragmentReady() {
        initButtonListeners()
        initScreen()
        initOpenAnimation()
        initCloseAnimation()
        initDismissLayout()
    }

    /**
     * PullDismissLayout calls this once the user has pulled the layout away, and it navigates back
     * exactly as the end of the slide-out animation does.
     */
    override fun onDismissed() {
        fragmentCommunicationInterface?.backToPreviousFragment()
    }

    override fun onShouldInterceptTouchEvent(): Boolean {
        return false
    }

    fun initButtonListeners() {
        val addCardDetailsButton = requireView().findViewById<Button>(R.id.addCardDetails)
        val registerCardButton = requireView().findViewById<Button>(R.id.registerCard)
        val cardButton = requireView().findViewById<ImageView>(R.id.cardButton)

        addCardDetailsButton.setOnClickListener { addCardDetailsOnClick() }
        registerCardButton.setOnClickListener { registerCardOnClick() }
        cardButton.setOnClickListener { cardButtonOnClick() }
    }

    /**
     * Nothing navigates here; the back step runs in the end listener set in initCloseAnimation, so
     * the screen leaves only after the slide-out finishes.
     */
    fun cardButtonOnClick() {
        val pullDismissLayout = requireView().findViewById<PullDismissLayout>(R.id.pullDismissLayout)

        pullDismissLayout.startAnimation(slideDownAnimation)
    }

    fun addCardDetailsOnClick() {
        fragmentCommunicationInterface?.openNewFragmentWithCustomAnimation(
            CardAddScreenFragment.newInstance(),
            CardAddScreenFragment.TAG,
            true
        )
    }

    /**
     * Works like addCardDetailsOnClick, but opens the registration fragment and passes null to its
     * factory.
     */
    fun registerCardOnClick() {
        fragmentCommunicationInterface?.openNewFragmentWithCustomAnimation(
            CardRegistrationFragment.newInstance(null),
            CardRegistrationFragment.TAG,
            true
        )
    }

    fun initScreen() {
        val infoHtmlText = this.resources.getText(R.string.no_card_screen_info_text)
        val infoTextView = requireView().findViewById<TextView>(R.id.infoText)

        // getText keeps resource styling, but toString drops it, and Html.fromHtml then parses the
        // raw string so its markup shows as formatted text.
        infoTextView.text = Html.fromHtml(infoHtmlText.toString())
    }

    private fun initOpenAnimation() {
        val slideDownOpenAnimation =
            AnimationUtils.loadAnimation(context, R.anim.fragment_slide_down_in)

        requireView()
            .findViewById<PullDismissLayout>(R.id.pullDismissLayout)
            .startAnimation(slideDownOpenAnimation)
    }

    private fun initCloseAnimation() {
        slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.fragment_slide_down_out)

        slideDownAnimation.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                fragmentCommunicationInterface?.backToPreviousFragment()
            }
        })
    }

    /**
     * Registering this fragment is what makes onDismissed run, and alpha animation is switched on
     * for the pull gesture.
     */
    private fun initDismissLayout() {
        requireView().findViewById<PullDismissLayout>(R.id.pullDismissLayout).setListener(this)
        requireView().findViewById<PullDismissLayout>(R.id.pullDismissLayout).setAnimateAlpha(true)
    }
}
