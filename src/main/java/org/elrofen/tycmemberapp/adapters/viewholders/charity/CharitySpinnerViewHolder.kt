/*
 * Charity view holder that caches no child views of its own.
 */
package org.elrofen.tycmemberapp.adapters.viewholders.charity

import android.view.View

class CharitySpinnerViewHolder(view: View) : CharityViewHolder(view)
