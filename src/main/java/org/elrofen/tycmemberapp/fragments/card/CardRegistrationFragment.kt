/*
 * Shows a card registration web page inside a WebView, with the card number from the arguments
 * added to the URL, and reads the outcome from query parameter values in the page's URL history. A
 * success value either shows a success panel at once for users who are not logged in, or asks the
 * view model for the member tied to the card. The view model's memberData and registrationFailed
 * LiveData then switch the screen to a success or failure panel. The observers and the result
 * button share isFailure, which decides whether the button reloads the page or goes back.
 */
package org.elrofen.tycmemberapp.fragments.card

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.fragment_card_registration.view.*
import org.koin.android.viewmodel.ext.android.viewModel
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.activities.home.HomeActivity
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.models.member.MemberModel
import org.elrofen.tycmemberapp.viewmodels.card.CardRegistrationViewModel

class CardRegistrationFragment : BaseFragment() {

    /**
     * Stays null when the fragment was created without arguments, because newInstance only sets
     * arguments for a non-null card number; the URL then has no query string.
     */
    private var cardNumber: String? = null
    private val cardRegistrationViewModel by viewModel<CardRegistrationViewModel>()
    /**
     * Set by each result panel and read by resultButton: true means retry the page, false means
     * leave the screen.
     */
    private var isFailure = false

    override fun getLayout() = R.layout.fragment_card_registration

    override fun onFragmentReady() {
        arguments?.let {
            cardNumber = it.getString(cardNumberKey)
        }

        // Observers and the WebViewClient are installed before the first loadUrl, so events from
        // the first page load are handled.
        initDataObservers()
        initWebView()

        var url = cashbackOnlineRegistrationURL

        cardNumber?.let {
            url += "?cardNumber=$cardNumber"
        }

        view!!.webView.loadUrl(url)

        // The retry path hides the result panel and reloads the same url built above, card number
        // included.
        view!!.resultButton.setOnClickListener {
            if (isFailure) {
                view!!.registrationResult.visibility = View.GONE
                view!!.webView.visibility = View.VISIBLE

                view!!.webView.loadUrl(url)
            } else {
                goBack()
            }
        }
    }

    /**
     * If the hosting activity is not a HomeActivity, the cast yields null and nothing happens.
     */
    private fun goBack() {
        (activity as? HomeActivity)?.backToPreviousFragment()
    }

    private fun initWebView() {
        view!!.webView.settings.javaScriptEnabled = true
        view!!.webView.settings.domStorageEnabled = true
        view!!.webView.settings.setSupportMultipleWindows(true)
        view!!.webView.webChromeClient = WebChromeClient()

        initWebViewListeners()
    }

    private fun initWebViewListeners() {
        view!!.webView.webViewClient = object : WebViewClient() {
            // Hides the spinner and reveals the page once a load with a non-null URL finishes;
            // onPageStarted does the reverse.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                url?.let {
                    this@CardRegistrationFragment.view!!.spinner?.visibility = View.GONE
                    this@CardRegistrationFragment.view!!.webView?.visibility = View.VISIBLE
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                url?.let {
                    this@CardRegistrationFragment.view!!.spinner?.visibility = View.VISIBLE
                    this@CardRegistrationFragment.view!!.webView?.visibility = View.GONE
                }
            }

            // Runs on every history update and reads the WebView's current URL rather than the url
            // argument. Only parameter values are compared with the companion constants, and names
            // are ignored, so "?status=onSuccess" calls registrationFinish. Each matching
            // parameter triggers its action in order.
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)

                // The registration page reports its outcome through query parameter values
                val uri = Uri.parse(this@CardRegistrationFragment.view!!.webView.url)

                uri.queryParameterNames.forEach {
                    val parameterValue = uri.getQueryParameter(it)

                    when (parameterValue) {
                        cardAlreadyExistsOk, cardNumberErrorGoBack -> {
                           goBack()
                        }
                        onSuccess -> {
                            registrationFinish()
                        }
                    }

                    Log.d("TAGWEBVIEW", uri.getQueryParameter(it) ?: "")
                }
            }
        }
    }

    /**
     * Logged-in users see the spinner while the member is fetched, and the result arrives through
     * the memberData observer. Other users get the success panel immediately.
     */
    fun registrationFinish() {
        if (cardRegistrationViewModel.isUserLogged()) {
            view!!.webView.visibility = View.GONE
            view!!.spinner.visibility = View.VISIBLE
            cardRegistrationViewModel.getMemberAssignedToCard()
        } else {
            view!!.spinner.visibility = View.GONE
            view!!.webView.visibility = View.GONE
            view!!.icon.setImageResource(R.drawable.positive_vote)
            view!!.title.text = getString(R.string.card_registration_success)
            view!!.description.text = getString(R.string.card_registration_success_text)
            view!!.registrationResult.visibility = View.VISIBLE

            isFailure = false
        }
    }

    /**
     * Both observers use the fragment as lifecycle owner. A null member is ignored.
     */
    fun initDataObservers() {
        cardRegistrationViewModel.memberData.observe(this, Observer<MemberModel> {
            it?.let {
                view!!.spinner.visibility = View.GONE
                view!!.webView.visibility = View.GONE
                view!!.icon.setImageResource(R.drawable.positive_vote)
                view!!.title.text = getString(R.string.card_registration_success)
                view!!.description.text = getString(R.string.card_registration_success_text)
                view!!.registrationResult.visibility = View.VISIBLE

                isFailure = false
            }
        })

        cardRegistrationViewModel.registrationFailed.observe(this, Observer<Boolean> {
            // Only a true value shows the failure panel. Null and false leave the screen
            // unchanged.
            if (it != null && it){
                view!!.spinner.visibility = View.GONE
                view!!.webView.visibility = View.GONE
                view!!.icon.setImageResource(R.drawable.negative_vote)
                view!!.title.text = getString(R.string.card_registration_failed)
                view!!.description.text = getString(R.string.card_registration_failed_text)
                view!!.registrationResult.visibility = View.VISIBLE

                isFailure = true
            }
        })
    }


    companion object {
        val TAG = CardRegistrationFragment::class.java.simpleName
        var cardNumberKey = "cardNumber"
            private set
        val cashbackOnlineRegistrationURL = "http://203.0.113.10/api".removeSuffix("/api") + ":8080/register-membership"
        /**
         * This value and the next two are matched against query parameter values in
         * doUpdateVisitedHistory. Their setters are private to this class.
         */
        var onSuccess = "onSuccess"
            private set
        var cardAlreadyExistsOk = "cardAlreadyExistsOK"
            private set
        var cardNumberErrorGoBack = "cardNumberErrorGoBack"
            private set


        /**
         * With a null card number no arguments are set, and the page loads without a cardNumber
         * parameter.
         */
        fun newInstance(cardNumber: String?): CardRegistrationFragment {
            val fragment: CardRegistrationFragment = CardRegistrationFragment()

            cardNumber?.let {
                val args = Bundle()
                args.putString(cardNumberKey, cardNumber)
                fragment.arguments = args
            }

            return fragment
        }
    }
}
