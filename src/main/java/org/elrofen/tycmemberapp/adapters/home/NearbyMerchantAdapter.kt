/*
 * Shows nearby merchants as rows with name, discount text and a Glide-loaded thumbnail. It binds
 * the same fields as MerchantAdapter's item rows but has no tap handling, placeholders or
 * best-offer sizing.
 */
package org.elrofen.tycmemberapp.adapters.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.viewholders.home.MerchantViewHolder
import org.elrofen.tycmemberapp.modules.GlideApp
import org.elrofen.tycmemberapp.viewmodels.home.merchant.MerchantViewModel

class NearbyMerchantAdapter(
    private val dataAdapter: List<MerchantViewModel>,
    private val context: Context
) : RecyclerView.Adapter<MerchantViewHolder>() {
    val placeholdersCount = 4

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MerchantViewHolder {

        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_merchants_adapter, parent, false)
        return MerchantViewHolder(view)
    }

    /**
     * An empty list produces no rows at all; unlike MerchantAdapter, nothing is shown in their
     * place.
     */
    override fun getItemCount(): Int {
        return dataAdapter.size
    }


    /**
     * Each bind sets every field, so recycled holders never show another merchant's text, and the
     * thumbnail load replaces any earlier request on that image view.
     */
    override fun onBindViewHolder(holder: MerchantViewHolder, position: Int) {
        holder.merchantName.text = dataAdapter[position].title
        holder.discount.text = context.getString(
            R.string.from_discount,
            dataAdapter[position].discount
        )
        GlideApp.with(context)
            .load(dataAdapter[position].thumbnail)
            .into(holder.merchantImage)
    }

}
