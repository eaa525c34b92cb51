/*
 * Shows category view models as rows of an icon and a name, dims the selected ones and passes a
 * tapped row's model to the CategoryOnClickListener. The list reference can be swapped through
 * updateData, which rebinds every row.
 */
package org.elrofen.tycmemberapp.adapters.home

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.helpers.CategoryOnClickListener
import org.elrofen.tycmemberapp.adapters.viewholders.home.CategoryViewHolder
import org.elrofen.tycmemberapp.viewmodels.home.category.CategoryViewModel

class CategoryAdapter(
    private var dataAdapter: ArrayList<CategoryViewModel>,
    private val categoryOnClickListener: CategoryOnClickListener
) : RecyclerView.Adapter<CategoryViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {

        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_category_adapter, parent, false)
        return CategoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataAdapter.size
    }


    /**
     * The single-argument Html.fromHtml is deprecated, hence the suppression.
     */
    @Suppress("DEPRECATION")
    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        // Html.fromHtml turns markup and entities in the name into text, and toString drops any
        // styling spans.
        holder.categoryName.text = Html.fromHtml(dataAdapter[position].name).toString()

        holder.categoryImage.setImageResource(dataAdapter[position].image)

        // Both branches set alpha because holders are recycled; without the else, a row reused
        // from a selected one would stay dimmed at 0.3.
        if (dataAdapter[position].isSelected) {
            holder.categoryImage.alpha = 0.3f
            holder.categoryName.alpha = 0.3f
        } else {
            holder.categoryImage.alpha = 1f
            holder.categoryName.alpha = 1f
        }

        holder.view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Looks the model up by the position captured at bind time, so the click reports
                // whatever sits at that index in the current list.
                categoryOnClickListener.categoryOnClick(dataAdapter[position])
            }
        })

    }

    /**
     * Keeps the caller's list itself, not a copy; notifyDataSetChanged rebinds all rows because no
     * finer change information is given.
     */
    fun updateData(data: ArrayList<CategoryViewModel>) {
        dataAdapter = data
        notifyDataSetChanged()
    }


}
