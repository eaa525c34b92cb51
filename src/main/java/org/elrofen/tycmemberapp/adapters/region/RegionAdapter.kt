/*
 * Shows a list of RegionModel rows in a RecyclerView, marking the checked regions and passing a
 * tapped row's model to a RegionOnClickListener. The list can be swapped whole through updateData,
 * which redraws every row.
 */
package org.elrofen.tycmemberapp.adapters.region

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.viewholders.region.RegionViewHolder
import org.elrofen.tycmemberapp.models.region.RegionModel

class RegionAdapter(
    private var dataAdapter: List<RegionModel>,
    private val regionOnClickListener: RegionOnClickListener
) : RecyclerView.Adapter<RegionViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionViewHolder =
        RegionViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(
                    R.layout.item_region_adapter,
                    parent,
                    false
                )
        )

    override fun getItemCount(): Int = dataAdapter.size

    override fun onBindViewHolder(holder: RegionViewHolder, position: Int) = with(holder) {
        regionName.text = dataAdapter[position].name
        // INVISIBLE rather than GONE keeps the icon's space in the layout, so an unchecked row has
        // the same layout as a checked one.
        checmarkIcon.visibility = if (dataAdapter[position].checked) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        view.setOnClickListener {
            regionOnClickListener.regionOnClick(dataAdapter[position])
        }
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, because no per-item difference
     * is worked out.
     */
    fun updateData(newData: List<RegionModel>) {
        dataAdapter = newData
        notifyDataSetChanged()
    }

}
