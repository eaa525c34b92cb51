/*
 * Collects a card number, typed or scanned from a QR code, and a PIN, and submits them as an HTTP
 * Basic credential through CardAddScreenViewModel. The save button starts disabled and is enabled
 * only when setSaveButtonDependsOnFormInputs finds both the PIN and the space-stripped card number
 * valid. That check runs on focus loss, on the keyboard's Done action and after a good scan. Once
 * isValidationActive is set, it also runs on every text change. The view model's isLoginSuccess
 * LiveData decides the outcome: false shows the error section, and true hands control to
 * fragmentCommunicationInterface.
 */
package org.elrofen.tycmemberapp.fragments.card

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer

import com.google.zxing.integration.android.IntentIntegrator
import com.jakewharton.rxbinding2.widget.RxTextView

import kotlinx.android.synthetic.main.fragment_card_add_screen.view.*

import okhttp3.Credentials

import org.koin.android.viewmodel.ext.android.viewModel
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.utils.ext.hideKeyboard
import org.elrofen.tycmemberapp.viewmodels.card.CardAddScreenViewModel

class CardAddScreenFragment: BaseFragment() {

    /**
     * Koin's viewModel delegate resolves the view model lazily, on first access.
     */
    private val cardAddScreenViewModel by viewModel<CardAddScreenViewModel>()

    /**
     * Every step here needs requireView(), so this must run after the view exists. initSaveButton
     * runs last, so the button starts disabled whatever the fields hold.
     */
    override fun onFragmentReady() {
        initButtonListeners()
        initCardInputLiveFormatting()
        initErrorObserver()
        initEditTextListeners()
        initEditTextInputListener()
        initOnTextChangeListeners()
        initSaveButton()
    }

    private fun initSaveButton() {
        requireView().saveButton.alpha = buttonDisabledAlpha
        requireView().saveButton.isEnabled = false
    }

    override fun getLayout(): Int {
        return R.layout.fragment_card_add_screen
    }

    fun initButtonListeners() {
        requireView().scanQrCodeButton.setOnClickListener{
            scanQrCodeOnClick()
        }

        requireView().saveButton.setOnClickListener{
            saveOnClick()
        }
    }

    fun initErrorObserver() {
        // The fragment is the lifecycle owner, so updates arrive only while it is started and stop
        // when it is destroyed.
        cardAddScreenViewModel.isLoginSuccess.observe(this, Observer {
            when(it) {
                false -> {
                    toggleInfoSection(true)
                    // This runs after toggleInfoSection(true), which already shows loginError. It
                    // adds the message text and hides cardInfo again.
                    setAndDisplayError()
                }
                true -> {
                    fragmentCommunicationInterface?.openCardViewAfterLoginSuccess()
                }
            }
        })
    }

    fun scanQrCodeOnClick() {
        IntentIntegrator(activity).initiateScan()
    }

    fun setAndDisplayError() {
        requireView().loginError.text = getString(R.string.login_backend_error)
        requireView().loginError.visibility = View.VISIBLE
        requireView().cardInfo.visibility = View.GONE
    }

    fun saveOnClick() {
        // Shows the spinner and hides the error while the login request is pending.
        toggleInfoSection(false)
        // Spaces are stripped before building credentials, so "1234 5678" is sent as "12345678".
        // Credentials.basic produces "Basic " followed by the Base64 of "cardNumber:pin".
        val cardNumber = cardAddScreenViewModel.getCardNumberWithoutSpaces(requireView().cardNumber.text.toString())
        val pin = requireView().pinNumber.text.toString()
        val authToken = Credentials.basic(cardNumber, pin)
        cardAddScreenViewModel.logInUser(authToken,cardNumber,pin)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null for request codes that do not belong to the scanner,
        // and run then does nothing.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        result?.run {
            // a cancelled scan has no contents
            if (this.contents == null) return@run
            // The raw scanned text is validated first and then converted into the display format
            // that goes into the field.
            if(cardAddScreenViewModel.isCardNumberValid(this.contents)) {
                val parsedCardNumber = cardAddScreenViewModel.parseQrCodeToCardCodeFormat(this.contents)
                requireView().cardNumber.setText(parsedCardNumber, TextView.BufferType.EDITABLE)
                toggleValidationIcon(true)
                // setText fires the text-change listener, but that listener only re-checks the
                // form once isValidationActive is set. This explicit call updates the button even
                // before that.
                setSaveButtonDependsOnFormInputs()
            } else {
                // context!! throws if the fragment is no longer attached when the result arrives.
                Toast.makeText(context!!, getString(R.string.invalid_qr_code_info),Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onStop() {
        // Hides the keyboard while the view is still available, before the superclass stops the
        // fragment.
        requireView().pinNumber.hideKeyboard()
        super.onStop()
    }

    fun initCardInputLiveFormatting() {
        RxTextView.textChanges(requireView().cardNumber).subscribe{ value ->
            val inputStr = value.toString()
            inputStr.replace("""\s""".toRegex(), "")
            // Moves the cursor to the end of the card number after every change. RxBinding also
            // emits the current text on subscribe, so this runs once at setup.
            requireView().cardNumber.setSelection(requireView().cardNumber.text.length)
        }
    }

    private fun initEditTextListeners() {
        requireView().cardNumber.setOnFocusChangeListener { v, hasFocus ->
            when(hasFocus) {
                false -> {
                    val cardNumber = cardAddScreenViewModel.getCardNumberWithoutSpaces(requireView().cardNumber.text.toString())
                    when(cardAddScreenViewModel.isCardNumberValid(cardNumber)) {
                        true -> {
                            setSaveButtonDependsOnFormInputs()
                            toggleValidationIcon(true) }
                        false -> {
                            setSaveButtonDependsOnFormInputs()
                            toggleValidationIcon(false) }
                    }
                    // After the card field first loses focus, text changes start revalidating
                    // live.
                    isValidationActive = true
                }
                true -> {}
            }
        }
        requireView().pinNumber.setOnFocusChangeListener { v, hasFocus ->
            when(hasFocus) {
                false -> {
                    setSaveButtonDependsOnFormInputs()
                }
                true -> {}
            }
            // Unlike the card field, this line sits outside the when, so the PIN field turns on
            // live validation on gaining focus as well.
            isValidationActive = true
        }
    }

    private fun toggleSaveButton(show: Boolean) {
        when(show) {
            true -> {
                requireView().saveButton.alpha = buttonEnabledAlpha
                requireView().saveButton.isEnabled = true
            }
            false -> {
                requireView().saveButton.alpha = buttonDisabledAlpha
                requireView().saveButton.isEnabled = false
            }
        }
    }

    private fun toggleValidationIcon(valid: Boolean) {
        when(valid) {
            true -> {
                requireView().validCardNumberIcon.visibility = View.VISIBLE
                requireView().invalidCardNumberIcon.visibility = View.GONE
            }
            false -> {
                requireView().validCardNumberIcon.visibility = View.GONE
                requireView().invalidCardNumberIcon.visibility = View.VISIBLE
            }
        }
    }

    private fun setSaveButtonDependsOnFormInputs() {
            val pin = requireView().pinNumber.text.toString()
            val cardNumber = cardAddScreenViewModel.getCardNumberWithoutSpaces(requireView().cardNumber.text.toString())
        // Both checks must pass. An empty PIN or card number leaves the button disabled if the
        // view model rejects empty input.
        when(cardAddScreenViewModel.isPinValid(pin) && cardAddScreenViewModel.isCardNumberValid(cardNumber)) {
            true -> toggleSaveButton(true)
            false -> toggleSaveButton(false)
        }
    }

    private fun initEditTextInputListener() {
        requireView().pinNumber.setOnEditorActionListener { _, actionId, _ ->
            val result = when(actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    setSaveButtonDependsOnFormInputs()
                    requireView().pinNumber.clearFocus()
                    requireView().pinNumber.hideKeyboard()
                     return@setOnEditorActionListener true
                }
                else -> false
            }
            result
        }
    }

    /**
     * Starts false so that the initial emissions from the text-change subscriptions do not change
     * the button or the icons. It is set by the focus listeners.
     */
    private var isValidationActive = false

    private fun initOnTextChangeListeners() {
        RxTextView.textChanges(requireView().pinNumber).subscribe{
            if(isValidationActive) {
                setSaveButtonDependsOnFormInputs()
            }
        }
        RxTextView.textChanges(requireView().cardNumber).subscribe{
            if(isValidationActive) {
                // Only card number changes update the valid or invalid icon. PIN changes affect
                // just the save button.
                when (cardAddScreenViewModel.isCardNumberValid(cardAddScreenViewModel.getCardNumberWithoutSpaces(it.toString()))) {
                    true -> toggleValidationIcon(true)
                    false -> toggleValidationIcon(false)
                }
                setSaveButtonDependsOnFormInputs()
            }
        }
    }

    /**
     * true is the error state, with the spinner hidden and the error shown. false is the loading
     * state, with the spinner shown and the error hidden. cardInfo is hidden in both states.
     */
    private fun toggleInfoSection(enabled: Boolean) {
        when (enabled) {
            true -> {
                requireView().spinnerSection.visibility = View.GONE
                requireView().cardInfo.visibility = View.GONE
                requireView().loginError.visibility = View.VISIBLE
            }
            false -> {
                requireView().spinnerSection.visibility = View.VISIBLE
                requireView().cardInfo.visibility = View.GONE
                requireView().loginError.visibility = View.GONE
            }
        }
    }

    /**
     * These are the save button opacities for the disabled and enabled states. The button is
     * disabled at a half-transparent 0.5.
     */
    companion object {        const val buttonDisabledAlpha = 0.5f
        const val buttonEnabledAlpha = 1.0f
        val TAG: String = CardAddScreenFragment::class.java.simpleName
        fun newInstance(): CardAddScreenFragment {
            return CardAddScreenFragment()
        }
    }

}
