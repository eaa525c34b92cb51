/*
 * Holds a category row's name text and image, looked up once when the holder is made so binding
 * needs no lookups.
 */
package org.elrofen.tycmemberapp.adapters.viewholders.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.viewholders.BaseViewHolder

class CategoryViewHolder(view: View) : BaseViewHolder(view) {
    val categoryName = view.findViewById<TextView>(R.id.categoryName)
    val categoryImage = view.findViewById<ImageView>(R.id.categoryImage)
}
