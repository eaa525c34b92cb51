/*
 * Backs a paginated charity list in which a null entry marks a loading spinner row:
 * getItemViewType maps null to the loader type and any other entry to an item row. The adapter
 * holds one mutable list that the paging helpers change in place. Click callbacks pass the tapped
 * item together with that same list. updateChosenCharity treats position 0 as the chosen charity.
 */
package org.elrofen.tycmemberapp.adapters.charity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.viewholders.charity.CharityItemViewHolder
import org.elrofen.tycmemberapp.adapters.viewholders.charity.CharitySpinnerViewHolder
import org.elrofen.tycmemberapp.adapters.viewholders.charity.CharityViewHolder
import org.elrofen.tycmemberapp.viewmodels.charity.CharityViewModel

class CharityAdapter(private var dataAdapter: ArrayList<CharityViewModel?>, private val charityOnClickListener: CharityOnClickListener) : RecyclerView.Adapter<CharityViewHolder>() {

    /**
     * Type ids returned by getItemViewType. onCreateViewHolder gives the spinner holder to any
     * type other than viewTypeItem.
     */
    private var viewTypeItem = 0
    private val viewTypeLoader = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CharityViewHolder {
        val view: View
        return if (viewType == viewTypeItem) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_charities_list, parent, false)
            CharityItemViewHolder(view)
        } else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_vertical_pagination_spinner, parent, false)
            CharitySpinnerViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return dataAdapter.size
    }

    override fun onBindViewHolder(holder: CharityViewHolder, position: Int) {
        if (holder is CharityItemViewHolder) {
            holder.charityName.text = dataAdapter[position]?.name
            holder.checkmarkIcon.setImageResource(dataAdapter[position]?.checkIcon!!) //TODO: NPE possible
            holder.view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The position is captured at bind time, and the item is read from the current
                    // list when the click happens.
                    charityOnClickListener.charityOnClick(dataAdapter[position], dataAdapter)
                }
            })

        }
    }

    fun updateData(newData: ArrayList<CharityViewModel?>) {
        dataAdapter = newData
        notifyDataSetChanged()
    }

    fun addData(data: ArrayList<CharityViewModel?>) {
        dataAdapter.addAll(data)
        notifyDataSetChanged()
    }

    fun replaceData(data: ArrayList<CharityViewModel?>) {
        // The old list is cleared only when a different list arrives, so passing the current list
        // back does not empty it.
        if (data !== dataAdapter) dataAdapter.clear()
        dataAdapter = data
        notifyDataSetChanged()
    }

    fun addSpinnerAtLastPosition(){
        dataAdapter.add(null)
        // The spinner is a null appended at the end, so its position is the new last index.
        notifyItemInserted(dataAdapter.size - 1)
    }

    fun removeSpinnerFromLastPosition(){
        dataAdapter.removeAt(dataAdapter.size - 1)
        // After the removal, size equals the old last index, which is the position that was
        // removed.
        notifyItemRemoved(dataAdapter.size)
    }

    fun updateChosenCharity(chosenCharity: CharityViewModel?){
        // Example: with [old, A, B, C] and B chosen, slot 0 becomes B, A, B and C are deselected,
        // and B at index 2 is removed, giving [B, A, C].
        dataAdapter[0] = chosenCharity
        notifyItemChanged(0)
        var indexOfChosenCharityItemFromCollection: Int? = null

        // The loop starts at 1 to skip the slot just overwritten. If ids repeat, only the last
        // match is removed.
        for(n in 1 until dataAdapter.size){
            dataAdapter[n]?.isSelected = false
            if(dataAdapter[n]?.id == chosenCharity?.id){
                indexOfChosenCharityItemFromCollection = n
            }
        }

        if(indexOfChosenCharityItemFromCollection != null){
            dataAdapter.removeAt(indexOfChosenCharityItemFromCollection)
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the live list itself, so changes made by callers show up in the adapter.
     */
    fun getCurrentData(): ArrayList<CharityViewModel?>{
        return dataAdapter
    }

    override fun getItemViewType(position: Int): Int {
        return if (dataAdapter[position] != null) viewTypeItem else viewTypeLoader
    }

}
