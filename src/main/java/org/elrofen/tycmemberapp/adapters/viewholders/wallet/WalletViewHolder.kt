/*
 * Open common base for the wallet item and spinner holders, adding nothing to BaseViewHolder.
 */
package org.elrofen.tycmemberapp.adapters.viewholders.wallet

import android.view.View

import org.elrofen.tycmemberapp.adapters.viewholders.BaseViewHolder

open class WalletViewHolder(view: View) : BaseViewHolder(view)
