package org.elrofen.tycmemberapp.adapters.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the app's view holders; adapters set their row click listeners on view.
 */
abstract class BaseViewHolder(val view: View) : RecyclerView.ViewHolder(view)
