/*
 * Exercises the profile screen end to end: the logged-out text, points after login, paging of the
 * per-merchant points list, the info and prize popups, privacy policy, the open-source licences
 * screen, and a card removal. It also covers the recommend-a-merchant form. Some tests drive the
 * UI through a launched HomeActivity. Others call the profile and recommendation view models from
 * Koin directly, to check number formatting, merchant matching and field validation.
 */
package org.elrofen.tycmemberapp

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import org.elrofen.tycmemberapp.activities.home.HomeActivity
import org.elrofen.tycmemberapp.adapters.viewholders.wallet.WalletItemViewHolder
import org.elrofen.tycmemberapp.models.wallet.PageResultModel
import org.elrofen.tycmemberapp.models.wallet.WalletModel
import org.elrofen.tycmemberapp.models.wallet.WalletPageResultWithUniversalPointsModel
import org.elrofen.tycmemberapp.viewmodels.profile.MerchantsPointsInfoViewModel
import org.elrofen.tycmemberapp.viewmodels.profile.ProfileScreenViewModel
import org.elrofen.tycmemberapp.viewmodels.recommendation.NewMerchantRecommendationScreenViewModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The profile's points, popups, privacy policy and licences; recommending a merchant. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {
    /**
     * The profile shows this text whenever no member is logged in. It is checked before login and
     * again after the card is removed.
     */
    private val loggedOut = "Log in with your card to see your points."

    @Test
    fun profileShowsThePointsAndOpensItsScreens() {
        val activity = launch()
        activity.tap(R.id.profileButton)
        val profile = activity.topView()
        assertTrue(texts(profile).contains(loggedOut))
        // logIn returns the add-card view, which is pulled down to dismiss it before the profile
        // is read again.
        pullDown(logIn(activity, "6000111122223333", "123456").findViewById(R.id.pullDismissLayout))
        val list = profile.findViewById<RecyclerView>(R.id.pointsCollectedFromMerchant)
        waitUntil { list.adapter != null }
        assertTrue(texts(profile).contains("122.89 points"))
        // The universal points row comes first and the per-merchant rows follow.
        assertEquals(listOf("Universal points", "12.50 points", "Harbour Bean Cafe", "24.75 points"), row(list, 0) + row(list, 1))
        // the list's end loads the next page, with a spinner row meanwhile
        list.scrollBy(5000, 0)
        assertEquals(listOf(7, 1), listOf(list.adapter!!.itemCount, list.adapter!!.getItemViewType(6)))
        waitUntil { list.adapter!!.itemCount == 8 }
        assertEquals(listOf("Manly Surf Wear", "8.60 points"), row(list, 7))
        // Setting the live value to 0.0 directly is enough to switch the screen to the no-points
        // message.
        ViewModelProvider(top(activity)).get(ProfileScreenViewModel::class.java).pointsData.value = 0.0
        assertTrue(texts(profile).contains("You have no points yet. Shop at a partner merchant to collect them."))
        // the popups close by accept or by a pull
        profile.tap(R.id.infoButton)
        assertTrue(texts(activity.topView()).contains("Your points"))
        activity.topView().tap(R.id.acceptButton)
        profile.tap(R.id.prizeButton)
        assertTrue(texts(activity.topView()).contains("Prizes"))
        pullDown(activity.topView().findViewById(R.id.pullToDismissLayout))
        profile.tap(R.id.privacyPolicyButton)
        assertEquals("PrivacyPolicyScreenFragment", top(activity).tag)
        activity.tap(R.id.backChevron)
        assertEquals("ProfileScreenFragment", top(activity).tag)
        profile.tap(R.id.librariesButton)
        // The libraries button starts OssLicensesMenuActivity. Robolectric does not run it, so the
        // test builds it from the recorded intent and reads its list adapter.
        val licences = Robolectric.buildActivity(OssLicensesMenuActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val entries = (licences.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView).adapter
        assertTrue((0 until entries.count).any { entries.getItem(it)?.toString()?.startsWith("Retrofit 2") == true })
        // a card removal refreshes the profile
        activity.tap(R.id.bottom_bar_card)
        activity.topView().tap(R.id.moreButton)
        activity.topView().tap(R.id.removeCard)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("ProfileScreenFragment", top(activity).tag)
        assertTrue(texts(profile).contains(loggedOut))
    }

    @Test
    fun pointsCutToTwoDecimalsUniversalRowFirstMerchantsMatchedById() {
        logIn(launch(), "6000111122223333", "123456")
        val model = KoinContext.current.get(ProfileScreenViewModel::class.java)
        // 3.456 universal points and two wallet entries. The first entry is expected to be matched
        // to a known merchant, and the second to none.
        val page = WalletPageResultWithUniversalPointsModel(3.456, 5.0,
            PageResultModel(2, 2, 0, 5, true, true, arrayListOf(WalletModel(1, 102, 1, 1.999), WalletModel(2, 999, 1, 0.0))))
        // Loads the balance and waits for pointsData before the page is fed in, so the
        // login-backed data is in place first.
        model.getWalletBalance(0)
        waitUntil { model.pointsData.value != null }
        model.prepareTransactionsInfoDataAndNotifyObserver(page)
        val rows = model.addUniversalPointsInformation(model.merchantsPointsData.value!!.content)
        // Points are cut, not rounded: 3.456 becomes 3.45 and 1.999 becomes 1.99. The universal
        // row has a null image.
        assertEquals(MerchantsPointsInfoViewModel(null, "Universal points", 3.45), rows[0])
        assertEquals(listOf("Bondi Bakehouse", 1.99), listOf(rows[1].merchantName, rows[1].merchantsPoints))
        assertTrue(rows[1].image!!.endsWith("/images/m102.png"))
        // An entry with no matching merchant becomes Unknown, with an empty image and 0.0 points.
        assertEquals(MerchantsPointsInfoViewModel("", "Unknown", 0.0), rows[2])
    }

    private fun row(list: RecyclerView, position: Int): List<String> {
        // Scrolls to the position and idles so the row is bound. The cast fails if that position
        // holds the loading row instead.
        list.scrollToPosition(position)
        idle()
        val holder = list.findViewHolderForAdapterPosition(position) as WalletItemViewHolder
        return listOf(holder.merchantName.text.toString(), holder.merchantPoints.text.toString())
    }

    @Test
    fun recommendationByMailOrTheNoLoginPopup() {
        val activity = launch()
        activity.tap(R.id.profileButton)
        // logged out: the no-login popup, closed by go back; its log in opens add card
        activity.tap(R.id.newMerchantButton)
        assertTrue(texts(activity.topView()).containsAll(listOf("We are sorry", "Log in")))
        activity.topView().tap(R.id.goBackButton)
        assertEquals("ProfileScreenFragment", top(activity).tag)
        activity.tap(R.id.newMerchantButton)
        // The popup's accept button opens the add-card screen.
        activity.topView().tap(R.id.acceptButton)
        assertEquals("CardAddScreenFragment", top(activity).tag)
        pullDown(logIn(activity, "6000111122223333", "123456").findViewById(R.id.pullDismissLayout))
        val form = openForm(activity)
        val (name, email) = listOf(R.id.merchantName, R.id.email).map { form.findViewById<EditText>(it) }
        val accept = form.findViewById<View>(R.id.acceptButton)
        // Validation is shown when focus leaves a field. A blank name marks the name invalid once
        // the email field takes focus.
        name.requestFocus()
        name.setText("   ")
        email.requestFocus()
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.invalidMerchantNameInfo).visibility)
        name.setText("Corner Books")
        assertTrue(accept.isEnabled)
        // An address with no dot after the at sign is invalid. This also disables accept, even
        // though the name is valid.
        email.setText("shop@corner")
        name.requestFocus()
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.invalidEmailInfo).visibility)
        assertFalse(accept.isEnabled)
        email.setText("shop@corner.example")
        form.findViewById<EditText>(R.id.typeOfBusiness).setText("Books")
        accept.performClick()
        // The activity is started for a result as a wrapper whose mail intent sits in
        // EXTRA_INTENT, the way a chooser intent carries it.
        val started = shadowOf(activity).nextStartedActivityForResult
        val mail = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertArrayEquals(arrayOf("members@members.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("New merchant recommendation", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // Empty fields are sent as a dash, and the card number is grouped in fours.
        assertEquals("Merchant name: Corner Books\nType of business: Books\nAddress: -\nContact person: -\nPhone number: -\n" +
            "Email: shop@corner.example\nMember card number: 6000 1111 2222 3333", mail.getStringExtra(Intent.EXTRA_TEXT))
        // A RESULT_OK from the mail app closes the form and returns to Profile.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals("ProfileScreenFragment", top(activity).tag)
        // back asks first once something is typed, and just closes otherwise
        openForm(activity).findViewById<EditText>(R.id.address).setText("1 Main St")
        // With the address typed, back asks first. The negative button keeps the form, and the
        // positive button leaves it.
        activity.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("NewMerchantRecommendationScreenFragment", top(activity).tag)
        activity.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        openForm(activity)
        // A form that is still empty closes on back without a dialog.
        activity.onBackPressed()
        assertEquals("ProfileScreenFragment", top(activity).tag)
    }

    @Test
    fun nameAndEmailRulesAndDashesForEmptyFields() {
        val model = KoinContext.current.get(NewMerchantRecommendationScreenViewModel::class.java)
        fun field(text: String) = EditText(context).apply { setText(text) }
        // A name that is empty or whitespace only is invalid. Surrounding spaces are allowed when
        // there is other text.
        assertEquals(listOf(false, false, true), listOf("", " \n\t", " A ").map { model.isMerchantNameValid(field(it)) })
        // Email is optional, so empty passes. Otherwise an address needs an at sign followed by a
        // dotted domain.
        assertEquals(listOf(true, false, false, true), listOf("", "shop", "shop@corner", "shop@corner.example").map { model.isEmailValid(field(it)) })
        // Blank text becomes a dash. Other text is sent as typed, untrimmed.
        assertEquals(listOf("-", "-", " a b "), listOf("", "  ", " a b ").map { model.getFormatedDataToEmail(field(it)) })
    }

    private fun openForm(activity: HomeActivity): View {
        // Asserts the form really opened, which requires being logged in, before returning its
        // view.
        activity.tap(R.id.newMerchantButton)
        assertEquals("NewMerchantRecommendationScreenFragment", top(activity).tag)
        return activity.topView()
    }
}
