/*
 * Covers the card tab: the no-card screen closing by tap or pull, the add card screen's field
 * checks, QR scanning and login, and the card screen's menu for showing the number and for
 * changing and removing the card. Two tests work without the UI. One checks the view model's
 * number and PIN rules, and the other checks a login whose logout of the earlier session fails
 * against an API built as a dynamic proxy.
 */
package org.elrofen.tycmemberapp

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import io.reactivex.Completable
import io.reactivex.Single
import java.io.IOException
import java.lang.reflect.Proxy
import org.elrofen.tycmemberapp.activities.home.HomeActivity
import org.elrofen.tycmemberapp.backend.ApiClientInterface
import org.elrofen.tycmemberapp.managers.DataManager
import org.elrofen.tycmemberapp.managers.preferences.SharedPreferencesManager
import org.elrofen.tycmemberapp.models.card.AuthResponseModel
import org.elrofen.tycmemberapp.viewmodels.card.CardAddScreenViewModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The no-card screen, adding a card (log in) and the card screen with its menu. */
@RunWith(RobolectricTestRunner::class)
class CardTest : AppTest() {

    @Test
    fun noCardScreenClosesByCardImageOrPull() {
        val activity = launch()
        activity.tap(R.id.bottom_bar_card)
        assertTrue(texts(activity.topView()).containsAll(listOf("Add card details", "Register card")))
        activity.topView().tap(R.id.cardButton)
        // Closing is animated, so the clock moves on before the top fragment is checked.
        idleFor(2000)
        assertEquals("HomeScreenFragment", top(activity).tag)
        activity.tap(R.id.bottom_bar_card)
        pullDown(activity.topView().findViewById(R.id.pullDismissLayout))
        assertEquals("HomeScreenFragment", top(activity).tag)
    }

    @Test
    fun addCardChecksTheFieldsScansAndLogsIn() {
        val activity = launch()
        val screen = openAddCard(activity)
        val (number, pin) = listOf(R.id.cardNumber, R.id.pinNumber).map { screen.findViewById<EditText>(it) }
        number.requestFocus()
        number.setText("6000")
        // Moving focus from the number field validates it: 6000 is too short and shows the invalid
        // icon.
        pin.requestFocus()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.invalidCardNumberIcon).visibility)
        number.setText("6000 1111 2222 3333")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.validCardNumberIcon).visibility)
        pin.setText("12345")
        // A five-digit PIN keeps the save button off, since PINs need exactly six digits.
        assertFalse(screen.findViewById<View>(R.id.saveButton).isEnabled)
        // a scanned code fills a valid number grouped in fours, or gives a toast
        scan(activity, "6000-1111")
        assertEquals("This QR code holds no valid card number", ShadowToast.getTextOfLatestToast())
        number.setText("6000")
        scan(activity, "6000111122223333")
        assertEquals("6000 1111 2222 3333", number.text.toString())
        // a wrong PIN: the login error
        pin.setText("654321")
        screen.tap(R.id.saveButton)
        // The error text is checked only after the spinner hides, when the login answer has
        // arrived.
        waitUntil { screen.findViewById<View>(R.id.spinnerSection).visibility == View.GONE }
        assertTrue(texts(screen).contains("Logging in failed. Check the card number and the PIN."))
        pin.setText("123456")
        screen.tap(R.id.saveButton)
        waitUntil { top(activity).tag == "CardScreenFragment" }
        assertTrue(preferences().getBoolean("isUserLogged", false) && preferences().getBoolean("isCardCredentialsHidden", false))
        // The number is stored without the spaces shown in the field.
        assertEquals("6000111122223333", preferences().getString("cardNumber", ""))
        assertTrue(preferences().getString("memberModel", "")!!.contains("Olivia"))
        // The add card screen is gone from the stack, not kept under the card screen.
        assertEquals(listOf("HomeScreenFragment", "CardScreenFragment"), activity.supportFragmentManager.fragments.map { it.tag })
    }

    @Test
    fun cardScreenAndItsMenu() {
        val activity = launch()
        val card = logIn(activity, "6000444455556666", "654321")
        // The number shows masked except for its last four digits.
        assertTrue(texts(card).contains("**** **** **** 6666"))
        // The QR code holds the plain number, read back from the drawn bitmap.
        assertEquals("6000444455556666", qrText(card))
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.buttonRegisterCard, R.id.userNameSection).map { card.findViewById<View>(it).visibility })
        card.tap(R.id.moreButton)
        assertTrue(texts(activity.topView()).contains("Show card number"))
        activity.topView().tap(R.id.toggleCardCredentials)
        assertTrue(texts(card).contains("6000 4444 5555 6666"))
        card.tap(R.id.moreButton)
        assertTrue(texts(activity.topView()).contains("Hide card number"))
        activity.topView().tap(R.id.cancelButton)
        assertEquals("CardScreenFragment", top(activity).tag)
        card.tap(R.id.moreButton)
        activity.topView().tap(R.id.changeCard)
        // The first session's token is kept so it can be tried after the card is changed; the 401
        // shows that changing the card ended that session at the backend.
        val first = token()
        val other = logIn(activity, "6000111122223333", "123456")
        assertEquals(401, memberCall(first))
        assertTrue(texts(other).containsAll(listOf("**** **** **** 3333", "Olivia Nguyen", "olivia.nguyen@example.com")))
        other.tap(R.id.moreButton)
        activity.topView().tap(R.id.removeCard)
        // Cancelling the removal keeps the login, while confirming clears the login flag, number
        // and auth data and returns to home.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(preferences().getBoolean("isUserLogged", false))
        activity.topView().tap(R.id.removeCard)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("HomeScreenFragment", top(activity).tag)
        assertFalse(preferences().getBoolean("isUserLogged", true) || preferences().contains("cardNumber") || preferences().contains("authResponseModel"))
    }

    @Test
    fun cardNumberAndPinRules() {
        val model = KoinContext.current.get(CardAddScreenViewModel::class.java)
        // Spaces and a tab are stripped before the check, so the padded number counts as valid.
        assertTrue(model.isCardNumberValid(model.getCardNumberWithoutSpaces(" 6000 1111\t2222 3333 ")))
        // distinct collapses the four results to one value, so the list holding only false means a
        // 5000 prefix, 15 digits, 17 digits and a letter are each refused.
        assertEquals(listOf(false), listOf("5000111122223333", "600011112222333", "60001111222233334", "6000a11122223333").map { model.isCardNumberValid(it) }.distinct())
        // PINs must be exactly six digits: a leading zero is fine, but five digits, seven digits
        // or a space are not.
        assertEquals(listOf(true, false, false, false), listOf("012345", "12345", "1234567", "12 456").map { model.isPinValid(it) })
    }

    @Test
    fun failedLogoutOfTheEarlierSessionStillLogsIn() {
        val dataManager = DataManager(SharedPreferencesManager(context))
        dataManager.putAuthResponseModelToCache(AuthResponseModel("old", "password", "oldRefresh"))
        // The proxy answers by method name; any other call never emits, so it cannot affect the
        // result.
        val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ApiClientInterface::class.java)) { _, method, _ ->
            when (method.name) {
                "logInUser" -> Single.just(AuthResponseModel("new", "password", "newRefresh"))
                "logout" -> Completable.error(IOException("offline"))
                else -> Single.never<Any>()
            }
        } as ApiClientInterface
        CardAddScreenViewModel(api, dataManager, SharedPreferencesManager(context)).logInUser("Basic x", "6000111122223333", "123456")
        // The failed logout of the old session must not stop the new token from being saved.
        assertEquals(listOf(true, "new"), listOf(dataManager.isUserLogged(), dataManager.getToken()))
    }

    /**
     * Cuts the token out of the cached JSON by text: in {"token":"abc",...} the text between
     * "token":" and the next quote is abc.
     */
    private fun token() = preferences().getString("authResponseModel", "")!!.substringAfter("\"token\":\"").substringBefore('"')

    private fun memberCall(token: String) =
        connect("http://203.0.113.10/api/members/self").apply { setRequestProperty("Authorization", "Bearer $token") }.responseCode

    /** The scanner's answer, as zxing's capture activity returns it. */
    private fun scan(activity: HomeActivity, contents: String) {
        activity.topView().tap(R.id.scanQrCodeButton)
        // The scan button's request is taken from the shadow and answered with an OK result, as
        // the scanner would answer it.
        val started = shadowOf(activity).nextStartedActivityForResult
        val result = Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE")
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
        idle()
    }

    private fun qrText(card: View) = (card.findViewById<ImageView>(R.id.qrCode).drawable as BitmapDrawable).bitmap.let { b ->
        val pixels = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        // PURE_BARCODE tells the reader the image holds only the code, so it skips searching for
        // the code in a larger scene.
        QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, pixels))), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }
}

