/*
 * Holds the single title TextView of an example list row, looked up once.
 */
package org.elrofen.tycmemberapp.adapters.viewholders

import android.view.View
import android.widget.TextView
import org.elrofen.tycmemberapp.R

class ExampleViewHolder(view: View) : BaseViewHolder(view) {
    val title: TextView = view.findViewById(R.id.textItemExampleAdapter)
}
