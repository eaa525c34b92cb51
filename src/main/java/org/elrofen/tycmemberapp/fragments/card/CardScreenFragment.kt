/*
 * Shows the member card screen: the card number (masked or formatted depending on a view-model
 * flag), a QR code built from the raw card number, and either the member's name and email or a
 * register button. onFragmentReady sets things up in order: opening slide animation, button
 * listeners, screen content, pull-to-dismiss layout and closing animation, then a subscription to
 * user changes. The popup menu calls back through CardPopupMenuInterface to remove, change or
 * reveal the card. Every navigation step goes through fragmentCommunicationInterface, which may be
 * null, in which case nothing happens.
 */
package org.elrofen.tycmemberapp.fragments.card

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast

import com.github.fatihsokmen.pulltodismiss.PullDismissLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.journeyapps.barcodescanner.BarcodeEncoder

import io.reactivex.disposables.CompositeDisposable

import java.util.EnumMap

import kotlinx.android.synthetic.main.fragment_card_screen.view.*

import org.koin.android.viewmodel.ext.android.viewModel
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.fragments.card.helper.CardPopupMenuInterface
import org.elrofen.tycmemberapp.models.member.MemberModel
import org.elrofen.tycmemberapp.viewmodels.card.CardScreenViewModel

class CardScreenFragment : BaseFragment(), PullDismissLayout.Listener, CardPopupMenuInterface {

    companion object {
        val TAG: String = CardScreenFragment::class.java.simpleName
        /**
         * The QR bitmap is 500 by 500 pixels, and the margin hint of 0 asks the encoder for no
         * blank border around the code.
         */
        const val qrCodeDimensions = 500
        const val qrCodeMarginOutside  = 0

        fun newInstance(): CardScreenFragment {
            return CardScreenFragment()
        }
    }

    private val disposeBag = CompositeDisposable()

    private val cardScreenViewModel: CardScreenViewModel by viewModel()

    /**
     * Assigned in initCloseAnimation and read by cardButtonOnClick. Clicks can only arrive after
     * onFragmentReady has finished, so it is already set by then.
     */
    lateinit var slideDownAnimation : Animation

    override fun getLayout(): Int {
            return R.layout.fragment_card_screen
        }

    override fun onShouldInterceptTouchEvent(): Boolean {
        return false
    }

    /**
     * initScreen reads the view model once. The subscription added last keeps the member section
     * current after that.
     */
    override fun onFragmentReady() {
        initOpenAnimation()
        initButtonListeners()
        initScreen()
        initDismissLayout()
        initCloseAnimation()

        initUserListener()
    }

    override fun onDestroy() {
        disposeBag.dispose()
        super.onDestroy()
    }

    fun initUserListener() {
        // Each emission is ignored, and the member model is read again from the view model, so the
        // screen shows whatever member the view model holds at that moment.
        compositeDisposable.add( cardScreenViewModel.onUserChange().subscribe {
                toogleUserInformation(cardScreenViewModel.getMemberModel())
            }
        )

    }

    override fun onDismissed() {
        fragmentCommunicationInterface?.backToPreviousFragment()
    }

    override fun removeCardOnClick() {
        // The card is removed through the view model before the host is told, so the host sees the
        // removal as already done.
        cardScreenViewModel.removeCard()
        fragmentCommunicationInterface?.cardSuccesfullyRemoved()
    }

    override fun changeCardOnClick() {
        // The first call leaves the popup menu, and the second then opens the add-card screen on
        // top of this one.
        fragmentCommunicationInterface?.backToPreviousFragment()
        fragmentCommunicationInterface?.openNewFragmentWithCustomAnimation(CardAddScreenFragment.newInstance(), CardAddScreenFragment.TAG, true)
    }

    override fun toggleCardCredentialsOnClick() {
        val toggledCardNumber : String
        val toggledCardNumberStatus : Boolean

        //Card number is hidden: show it
        if(cardScreenViewModel.getCardCredentialsStatus()){
            toggledCardNumber = cardScreenViewModel.getFormatedCardNumber()
            toggledCardNumberStatus = false
        }else{
            toggledCardNumber = cardScreenViewModel.getHiddenCardNumber()
            toggledCardNumberStatus = true
        }

        //Toggle card number
        requireView().cardNumber.text = toggledCardNumber

        //Toggle status
        cardScreenViewModel.setCardCredentialsStatus(toggledCardNumberStatus)

        //Go back to previous fragment
        fragmentCommunicationInterface?.backToPreviousFragment()
    }

    override fun cancelOnClick() {
        fragmentCommunicationInterface?.backToPreviousFragment()
    }

    // ------------------------------------------------------------------------
    // Listeners
    // ------------------------------------------------------------------------
    fun initButtonListeners() {
        requireView().cardButton.setOnClickListener{ cardButtonOnClick() }
        requireView().moreButton.setOnClickListener { moreButtonOnClick() }
        requireView().buttonRegisterCard.setOnClickListener { registerCardOnClick() }

    }

    fun registerCardOnClick(){
        // The raw card number is passed on, not the formatted or masked text shown on screen.
        fragmentCommunicationInterface?.openNewFragmentWithCustomAnimation(
            CardRegistrationFragment.newInstance(cardScreenViewModel.getCardNumber()),
            CardRegistrationFragment.TAG, true)
    }

    fun moreButtonOnClick() {
        val hide = cardScreenViewModel.getCardCredentialsStatus()
        fragmentCommunicationInterface?.openNewFragment(
            CardPopupMenuFragment.newInstance(this, !hide), CardPopupMenuFragment.TAG, true)
    }

    fun cardButtonOnClick(){
        //Slide the fragment down and finish fragment
        requireView().pullDismissLayout.startAnimation(slideDownAnimation)
    }

    // ------------------------------------------------------------------------
    // Alive
    // ------------------------------------------------------------------------
    /**
     * Initialize the screen
     */
    fun initScreen() {
        // Get the informaiton
        val memberModel = cardScreenViewModel.getMemberModel()
        // The raw number is used only for the QR code. The text view gets the masked or formatted
        // form from setCardNumber.
        val cardNumber = cardScreenViewModel.getCardNumber()

        toogleUserInformation(memberModel)
        setCardNumber()
        generateQRcodeImage(cardNumber)
    }

    private fun setCardNumber() {
        val cardNumber : String

        // Uses the same rule as toggleCardCredentialsOnClick: a true status shows the hidden
        // number and a false one shows the formatted number.
        if(cardScreenViewModel.getCardCredentialsStatus())
            cardNumber = cardScreenViewModel.getHiddenCardNumber()
        else
            cardNumber = cardScreenViewModel.getFormatedCardNumber()


        requireView().cardNumber.text  = cardNumber
    }

    private fun toogleUserInformation(memberModel : MemberModel?){
        // A null member means no member data, so the register button is shown and the name and
        // email sections are hidden. Otherwise the name is shown as first name, a space, then last
        // name.
        if(memberModel != null){
            requireView().buttonRegisterCard.visibility = View.GONE

            requireView().userNameSection.visibility = View.VISIBLE
            requireView().userEmailSection.visibility = View.VISIBLE

            // Toogle user information
            requireView().userName.text = String.format("%s %s", memberModel.firstName, memberModel.lastName)
            requireView().userEmail.text = memberModel.email

        }else{
            requireView().buttonRegisterCard.visibility = View.VISIBLE

            requireView().userNameSection.visibility = View.GONE
            requireView().userEmailSection.visibility = View.GONE
        }
    }
    /**
     * Generate the QR code
     *
     * @param cardNumber : The card number
     */
    private fun generateQRcodeImage(cardNumber: String) {
        val barcodeEncoder = BarcodeEncoder()
        val writingHints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
        writingHints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        writingHints[EncodeHintType.MARGIN] = qrCodeMarginOutside
        // Any Throwable from encoding is caught, so a number that cannot be encoded only shows a
        // short toast and leaves the QR image view unchanged. context!! throws if the fragment is
        // no longer attached.
        try {
            val bitmap = barcodeEncoder.encodeBitmap(cardNumber,
                                                        BarcodeFormat.QR_CODE,
                                                        qrCodeDimensions,
                                                        qrCodeDimensions,
                                                        writingHints)
            requireView().qrCode.setImageBitmap(bitmap)
        }catch ( e : Throwable ){
            //Card number can't create QR code
            Toast.makeText(context!!, getString(R.string.qr_code_generating_error), Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Initialize opening animation
     */
    private fun initOpenAnimation() {
        // This local variable shadows the slideDownAnimation field, so the opening animation is
        // played once and never stored. The field is assigned later with the closing animation.
        val slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.fragment_slide_down_in)
        slideDownAnimation.also {  fragmentAnimation -> requireView().pullDismissLayout.startAnimation(fragmentAnimation)}
    }

    /**
     * Initialize closing animation
     */
    private fun initCloseAnimation() {
        // This animation is started by cardButtonOnClick. When it ends, the listener below goes
        // back, which closes the screen after it has slid out.
        slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.fragment_slide_down_out)
        slideDownAnimation.setAnimationListener(object: Animation.AnimationListener{
            /**
             * Go back to the previous fragment after the fragment closed
             */
            override fun onAnimationEnd(animation: Animation?) {
                fragmentCommunicationInterface?.backToPreviousFragment()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })
    }

    /**
     * Initialize the dismiss layout
     */
    private fun initDismissLayout() {
        // Registers this fragment as the listener so that a completed pull calls onDismissed.
        // Alpha animation fades the layout while it is pulled.
        requireView().pullDismissLayout.apply { setListener(this@CardScreenFragment)
                                                setAnimateAlpha(true)}
    }
}
