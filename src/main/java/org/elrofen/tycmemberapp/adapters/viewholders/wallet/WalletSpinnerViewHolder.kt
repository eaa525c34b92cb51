/*
 * A wallet holder that caches no views and adds nothing to its base.
 */
package org.elrofen.tycmemberapp.adapters.viewholders.wallet

import android.view.View

class WalletSpinnerViewHolder(view: View) : WalletViewHolder(view)
