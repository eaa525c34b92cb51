/*
 * Shows a popup menu for a registered card with change, show or hide credentials, remove and
 * cancel actions. Each action is forwarded to a CardPopupMenuInterface supplied through
 * newInstance. Remove first asks for confirmation in an AlertDialog. The icon and label of the
 * credentials row come from a boolean passed in the arguments bundle and read in onFragmentReady.
 */
package org.elrofen.tycmemberapp.fragments.card

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.fragments.card.helper.CardPopupMenuInterface

class CardPopupMenuFragment : BaseFragment() {
    /**
     * Set only by newInstance and kept outside the arguments bundle; while it is null, every ?.
     * call makes its button do nothing.
     */
    var cardPopupMenuInterface: CardPopupMenuInterface? = null

    companion object {
        val TAG: String = CardPopupMenuFragment::class.java.simpleName
        /**
         * Bundle key under which newInstance stores the flag that initMenu receives.
         */
        const val isCredentialsHiddenKey = "isCredentialsHidden"

        fun newInstance(cardPopupMenuInterface: CardPopupMenuInterface, isCredentialsHidden: Boolean): CardPopupMenuFragment {
            val fragment = CardPopupMenuFragment()
            val arguments = Bundle()

            arguments.putBoolean(isCredentialsHiddenKey, isCredentialsHidden)

            fragment.cardPopupMenuInterface = cardPopupMenuInterface
            fragment.arguments = arguments

            return fragment
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_card_screen_registered_popum_menu
    }

    /**
     * Without arguments, initMenu is skipped and the credentials row keeps the icon and text from
     * the layout; the click listeners are attached either way.
     */
    override fun onFragmentReady() {
        if (arguments != null) {
            initMenu(requireArguments().getBoolean(isCredentialsHiddenKey))
        }

        initButtonListeners()
    }

    fun initButtonListeners() {
        val changeCardButton = requireView().findViewById<LinearLayout>(R.id.changeCard)
        val toggleCardCredentialsButton = requireView().findViewById<LinearLayout>(R.id.toggleCardCredentials)
        val removeCardButton = requireView().findViewById<LinearLayout>(R.id.removeCard)
        val cancelButton = requireView().findViewById<Button>(R.id.cancelButton)

        changeCardButton.setOnClickListener { cardPopupMenuInterface?.changeCardOnClick() }
        toggleCardCredentialsButton.setOnClickListener { cardPopupMenuInterface?.toggleCardCredentialsOnClick() }
        removeCardButton.setOnClickListener { removeCardOnClick() }
        cancelButton.setOnClickListener { cardPopupMenuInterface?.cancelOnClick() }
    }

    /**
     * Only the positive button forwards to the interface, and the negative one just dismisses the
     * dialog, so no card is removed unless the user confirms.
     */
    fun removeCardOnClick() {
        AlertDialog
            .Builder(context)
            .setTitle(getString(R.string.remove_card_question))
            .setMessage(getString(R.string.remove_card_warning))
            .setPositiveButton(getString(R.string.remove), { d, i ->
                cardPopupMenuInterface?.removeCardOnClick()
             })
            .setNegativeButton(getString(R.string.cancel), { d, i -> d.dismiss() })
            .create()
            .show()
    }

    /**
     * True selects the hide drawable with hide_card_credentials text, and false the eye drawable
     * with show_card_credentials; in both cases a click on the row still goes to
     * toggleCardCredentialsOnClick.
     */
    private fun initMenu(isCredentialsHidden: Boolean) {
        if (isCredentialsHidden) {
            requireView().findViewById<ImageView>(R.id.cardCredentialIcon).setImageResource(R.drawable.hide)
            requireView().findViewById<TextView>(R.id.cardCredentialText).text = getString(R.string.hide_card_credentials)
        } else {
            requireView().findViewById<ImageView>(R.id.cardCredentialIcon).setImageResource(R.drawable.eye)
            requireView().findViewById<TextView>(R.id.cardCredentialText).text = getString(R.string.show_card_credentials)
        }
    }
}
