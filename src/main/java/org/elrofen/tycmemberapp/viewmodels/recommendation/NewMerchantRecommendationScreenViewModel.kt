/*
 * Checks and formats the fields of a form that recommends a new merchant. An empty email field
 * passes, and the merchant name must hold something besides whitespace. Blank fields become "-" in
 * the outgoing email text, and the card number from DataManager is split into groups of four.
 */
package org.elrofen.tycmemberapp.viewmodels.recommendation

import android.widget.EditText
import com.wajahatkarim3.easyvalidation.core.view_ktx.nonEmpty
import com.wajahatkarim3.easyvalidation.core.view_ktx.validEmail
import org.elrofen.tycmemberapp.backend.ApiClientInterface
import org.elrofen.tycmemberapp.managers.DataManager
import org.elrofen.tycmemberapp.viewmodels.BaseViewModel

class NewMerchantRecommendationScreenViewModel(api: ApiClientInterface, private val dataManager: DataManager) : BaseViewModel(api) {
    override fun onViewReady() {
        TODO("not implemented")
    }

    fun isEmailValid(emailView: EditText) : Boolean {
        return if (emailView.text.isEmpty()) {
            true
        } else {
            emailView.validEmail()
        }
    }

    fun isMerchantNameValid(nameView: EditText) : Boolean {
        // nonEmpty alone would accept text made only of spaces; stripping all whitespace first
        // rejects that.
        return nameView.nonEmpty() && nameView.text.toString().replace("\\s".toRegex(), "").isNotEmpty()
    }

    fun getCardNumber() : String {
        return parseStringToCardCodeFormat(dataManager.getCardNumber())
    }

    private fun parseStringToCardCodeFormat(cardNumber: String) : String {
        val sb = StringBuilder(cardNumber)
        // Each insert shifts later characters, so offsets 4, 9 and 14 fall after every fourth
        // original digit: "1234567890123456" becomes "1234 5678 9012 3456".
        sb.insert(4, " ").insert(9, " ").insert(14, " ")
        return sb.toString()
    }

    fun getFormatedDataToEmail(editText: EditText) : String {
        return if (editText.text.toString().replace("\\s".toRegex(), "").isNotEmpty()) {
            editText.text.toString()
        } else {
            "-"
        }
    }
}
