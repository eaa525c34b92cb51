/*
 * Collects a new-merchant recommendation in a form, checks the merchant name and email fields, and
 * sends the entered text to an email app through a chooser. onFragmentReady wires the focus,
 * editor-action, button and text-change listeners. A field is first checked when it loses focus,
 * and after that every keystroke checks it again and re-evaluates the accept button. The accept
 * button is enabled only while both the name and the email pass the view model's checks. Finishing
 * the email flow, or confirming the back prompt, returns to the previous fragment through
 * fragmentCommunicationInterface.
 */
package org.elrofen.tycmemberapp.fragments.recommendation

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.textChanges
import kotlinx.android.synthetic.main.fragment_new_merchant_recommendation_screen.*
import org.koin.android.viewmodel.ext.android.viewModel
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.activities.home.HomeActivity
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.utils.ext.hideKeyboard
import org.elrofen.tycmemberapp.viewmodels.recommendation.NewMerchantRecommendationScreenViewModel

class NewMerchantRecommendationScreenFragment : BaseFragment() {

    private val newMerchantRecommendationScreenViewModel by viewModel<NewMerchantRecommendationScreenViewModel>()
    private var parentActivity: HomeActivity? = null
    // Set once a field has lost focus, so live validation only starts after the first edit
    private var validationEmail = false
    private var validationName = false

    override fun getLayout(): Int = R.layout.fragment_new_merchant_recommendation_screen

    override fun onFragmentReady() {
        // The plain `as` cast requires the host activity to be a HomeActivity and throws
        // ClassCastException for any other host.
        parentActivity = activity as HomeActivity

        initFormInputListeners()
        initButtonListeners()
        initEditTextInputListener()
        initOnTextChangeListeners()
    }

    fun initButtonListeners() {
        acceptButton.setOnClickListener {
            acceptButtonOnClick()
        }
    }

    /**
     * The discard prompt appears only when at least one of the six fields has text; with all
     * fields empty the screen closes at once.
     */
    fun backChevronOnClick() {
        if (!isAllFieldEmpty()) {
            AlertDialog.Builder(context).apply {
                setTitle(R.string.are_you_sure_you_want_to_leave)
                setMessage(R.string.your_chages_will_be_discarded)
                setPositiveButton(R.string.ok) { _, _ ->
                    closeScreen()
                }
                setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
            }.create().show()
        } else {
            closeScreen()
        }
    }

    fun initEditTextInputListener() {

        // Only the Done action is consumed; returning false for any other action lets the default
        // editor handling run.
        email.setOnEditorActionListener { _, actionId, event ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Clearing focus fires the email focus listener, so pressing Done checks the email
                // and arms its live checking.
                email.clearFocus()
                hideKeyboard(email)
                true
            } else {
                false
            }
        }
    }

    fun acceptButtonOnClick() {
        composeEmailAndOpenEmailClient()
    }

    fun composeEmailAndOpenEmailClient() {
        val addresses = arrayOf(getString(R.string.email_admin))
        val subject = getString(R.string.email_subject)
        val memberCardNumber = newMerchantRecommendationScreenViewModel.getCardNumber()
        // The placeholders in email_text are filled in this fixed order: name, business type,
        // address, contact person, phone, email, card number. The string resource must use the
        // same order.
        val text = String.format(
            getString(R.string.email_text),
            newMerchantRecommendationScreenViewModel.getFormatedDataToEmail(merchantName),
            newMerchantRecommendationScreenViewModel.getFormatedDataToEmail(typeOfBusiness),
            newMerchantRecommendationScreenViewModel.getFormatedDataToEmail(address),
            newMerchantRecommendationScreenViewModel.getFormatedDataToEmail(nameOfContactPerson),
            newMerchantRecommendationScreenViewModel.getFormatedDataToEmail(phoneNumber),
            newMerchantRecommendationScreenViewModel.getFormatedDataToEmail(email),
            memberCardNumber
        )

        val intentEmail = Intent(Intent.ACTION_SEND)
        intentEmail.data = Uri.parse("mailto:")
        intentEmail.type = "text/html"
        intentEmail.putExtra(Intent.EXTRA_EMAIL, addresses)
        intentEmail.putExtra(Intent.EXTRA_SUBJECT, subject)
        intentEmail.putExtra(Intent.EXTRA_TEXT, text)

        // The chooser is started for a result so that onActivityResult can leave this screen once
        // the user returns.
        startActivityForResult(
            Intent.createChooser(
                intentEmail,
                "Send mail"
            ), emailAppRequestCode
        )

    }

    fun closeScreen() {
        hideKeyboard(address)
        fragmentCommunicationInterface?.backToPreviousFragment()
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the return from the email chooser.
         */
        const val emailAppRequestCode = 100
        val TAG: String = NewMerchantRecommendationScreenFragment::class.java.simpleName
        /**
         * Full opacity marks an enabled accept button and half opacity a disabled one;
         * setAcceptButtonToggle applies these values.
         */
        val buttonEnabledAlpha = 1F
        val buttonDisabledAlpha = 0.5F

        fun newInstance() =
            NewMerchantRecommendationScreenFragment()
    }

    fun initFormInputListeners() {
        merchantName.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                if (newMerchantRecommendationScreenViewModel.isMerchantNameValid(merchantName))
                    setFormInputAsValid(
                        validMerchantNameIcon,
                        invalidMerchantNameIcon,
                        invalidMerchantNameInfo
                    )
                else
                    setFormInputAsInvalid(
                        validMerchantNameIcon,
                        invalidMerchantNameIcon,
                        invalidMerchantNameInfo
                    )
                setAcceptButtonToggle()
                validationName = true
            }
        }

        // An empty email that fails the check keeps its current icons rather than showing the
        // error, but the accept button still reflects the overall result.
        email.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                if (newMerchantRecommendationScreenViewModel.isEmailValid(email))
                    setFormInputAsValid(validEmailIcon, invalidEmailIcon, invalidEmailInfo)
                else if (email.text.isNotEmpty()) {
                    setFormInputAsInvalid(validEmailIcon, invalidEmailIcon, invalidEmailInfo)
                }
                setAcceptButtonToggle()
                validationEmail = true
            }
        }
    }

    fun setFormInputAsValid(
        validIcon: ImageView,
        invalidIcon: ImageView,
        invalidInfo: TextView
    ) {
        validIcon.visibility = View.VISIBLE
        invalidIcon.visibility = View.GONE
        invalidInfo.visibility = View.GONE
    }

    fun setFormInputAsInvalid(
        validIcon: ImageView,
        invalidIcon: ImageView,
        invalidInfo: TextView
    ) {
        validIcon.visibility = View.GONE
        invalidIcon.visibility = View.VISIBLE
        invalidInfo.visibility = View.VISIBLE
    }

    fun setAcceptButtonToggle() {
        // Keeps the button's look and its enabled state in step, so a dimmed button can never be
        // clicked.
        if (isAllFormValid()) {
            acceptButton.alpha = buttonEnabledAlpha
            acceptButton.isEnabled = true
        } else {
            acceptButton.alpha = buttonDisabledAlpha
            acceptButton.isEnabled = false
        }
    }

    /**
     * Only the merchant name and the email decide whether the form can be sent; the other four
     * fields can be left empty.
     */
    fun isAllFormValid(): Boolean {
        if (newMerchantRecommendationScreenViewModel.isMerchantNameValid(merchantName) &&
            newMerchantRecommendationScreenViewModel.isEmailValid(email)
        ) {
            return true
        }
        return false
    }

    /**
     * Used only by the back chevron, so a single non-empty field is enough to trigger the discard
     * prompt.
     */
    fun isAllFieldEmpty(): Boolean {
        if (address.text.isEmpty() && phoneNumber.text.isEmpty() && nameOfContactPerson.text.isEmpty() &&
            typeOfBusiness.text.isEmpty() && merchantName.text.isEmpty() && email.text.isEmpty()
        ) {
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The screen closes whatever the resultCode is, so backing out of the chooser also leaves
        // the screen. Other request codes are ignored.
        when (requestCode) {
            emailAppRequestCode -> {
                fragmentCommunicationInterface?.backToPreviousFragment()
            }
        }
    }

    private fun initOnTextChangeListeners() {
        // RxBinding's textChanges emits the current text on subscribe. That first emission does
        // nothing because both validation flags are still false.
        email.textChanges()
            .subscribe {
                if (validationEmail) {
                    // The length check means empty text never counts as valid here. Clearing the
                    // field keeps the last icons shown but still re-evaluates the button.
                    if (newMerchantRecommendationScreenViewModel.isEmailValid(email) && email.text.length > 0)
                        setFormInputAsValid(validEmailIcon, invalidEmailIcon, invalidEmailInfo)
                    else {
                        if (email.text.length > 0) {
                            setFormInputAsInvalid(validEmailIcon, invalidEmailIcon, invalidEmailInfo)
                        }

                    }
                    setAcceptButtonToggle()
                }
            }

        merchantName.textChanges()
            .subscribe {
                // Unlike the email, the name always shows either the valid or the invalid state,
                // including when it is empty.
                if(validationName){
                    if (newMerchantRecommendationScreenViewModel.isMerchantNameValid(merchantName))
                        setFormInputAsValid(validMerchantNameIcon,invalidMerchantNameIcon, invalidMerchantNameInfo)
                    else
                        setFormInputAsInvalid(validMerchantNameIcon,invalidMerchantNameIcon, invalidMerchantNameInfo)
                    setAcceptButtonToggle()
                }
            }
    }
}
