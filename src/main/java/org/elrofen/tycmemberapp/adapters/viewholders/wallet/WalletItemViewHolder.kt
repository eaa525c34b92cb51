/*
 * Caches the name, points and image views of a wallet item row; extending WalletViewHolder lets it
 * share one holder type with WalletSpinnerViewHolder.
 */
package org.elrofen.tycmemberapp.adapters.viewholders.wallet

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import org.elrofen.tycmemberapp.R

class WalletItemViewHolder(view: View) : WalletViewHolder(view){
    val merchantName = view.findViewById<TextView>(R.id.merchantName)
    val merchantPoints = view.findViewById<TextView>(R.id.merchantPoints)
    var merchantImage = view.findViewById<ImageView>(R.id.merchantImage)
}
