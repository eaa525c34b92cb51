/*
 * Shows a fixed list of merchant discount view models in a RecyclerView, inflating one item layout
 * per holder and filling its hour and percentage text fields from the model at the bound position.
 */
package org.elrofen.tycmemberapp.adapters.merchantOffers

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.viewholders.merchantDiscount.MerchantDiscountViewHolder
import org.elrofen.tycmemberapp.viewmodels.merchantDiscount.MerchantDiscountViewModel

class MerchantDiscountsAdapter (private val dataAdapter : List<MerchantDiscountViewModel>) : RecyclerView.Adapter<MerchantDiscountViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MerchantDiscountViewHolder {
        // Inflating with the parent but attachToRoot false keeps the layout's params while leaving
        // RecyclerView to attach the view itself.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_merchant_more_offers, parent, false)
        return MerchantDiscountViewHolder(view)
    }

    override fun getItemCount(): Int {

        return dataAdapter.size
    }

    override fun onBindViewHolder(holder: MerchantDiscountViewHolder, position: Int) {

        holder.discountHour.text = dataAdapter[position].getDayAndHour()
        holder.discountPercentage.text = dataAdapter[position].discountPercentage
    }

}
