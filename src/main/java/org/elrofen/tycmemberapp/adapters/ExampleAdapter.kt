/*
 * Shows a fixed list of ExampleViewModel items in a RecyclerView: one row is inflated per item,
 * and only its title is bound.
 */
package org.elrofen.tycmemberapp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.viewholders.ExampleViewHolder
import org.elrofen.tycmemberapp.viewmodels.ExampleViewModel

class ExampleAdapter (private val adapterData: List<ExampleViewModel>) : RecyclerView.Adapter<ExampleViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExampleViewHolder {
        // With attachToRoot false, RecyclerView attaches the row itself, while the parent still
        // supplies its layout params.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_example_adapter, parent, false)
        return ExampleViewHolder(view)
    }

    override fun onBindViewHolder(holder: ExampleViewHolder, position: Int) {
        holder.title.text = adapterData[position].title
    }

    override fun getItemCount(): Int {
        return adapterData.size
    }

}
