/*
 * Callback a merchant list uses to report which merchant row was tapped.
 */
package org.elrofen.tycmemberapp.adapters.helpers

import org.elrofen.tycmemberapp.viewmodels.home.merchant.MerchantViewModel

interface MerchantOnClickListener {
    fun merchantOnClick(merchantClicked: MerchantViewModel)
}
