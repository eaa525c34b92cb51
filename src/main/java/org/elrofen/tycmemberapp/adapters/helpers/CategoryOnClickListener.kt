/*
 * Callback a category list uses to report which category row was tapped, passing that row's model.
 */
package org.elrofen.tycmemberapp.adapters.helpers

import org.elrofen.tycmemberapp.viewmodels.home.category.CategoryViewModel

interface CategoryOnClickListener {
    fun categoryOnClick(categoryModel: CategoryViewModel)
}
