/*
 * Open base type for charity view holders, extending BaseViewHolder without adding members.
 */
package org.elrofen.tycmemberapp.adapters.viewholders.charity

import android.view.View
import org.elrofen.tycmemberapp.adapters.viewholders.BaseViewHolder

open class CharityViewHolder(view: View) : BaseViewHolder(view)
