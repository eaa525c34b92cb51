/*
 * Binds MerchantViewModel items to search-result rows that show merchant name and discount, and
 * passes a tapped row's model to a MerchantOnClickListener. Like the nearby-merchant adapter, it
 * keeps a fixed list and uses the given Context for string formatting, but it shows no distance.
 */
package org.elrofen.tycmemberapp.adapters.search

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.helpers.MerchantOnClickListener
import org.elrofen.tycmemberapp.adapters.viewholders.home.MerchantSearchResultViewHolder
import org.elrofen.tycmemberapp.viewmodels.home.merchant.MerchantViewModel

class SearchResultMerchantAdapter(
    private val dataAdapter: List<MerchantViewModel>,
    private val context: Context,
    private val merchantOnClickListener: MerchantOnClickListener
) : RecyclerView.Adapter<MerchantSearchResultViewHolder>() {

    /**
     * Each row inflates item_merchant_search_result_adapter without attaching it, leaving
     * RecyclerView to add it to the parent.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): MerchantSearchResultViewHolder =
        MerchantSearchResultViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(
                    R.layout.item_merchant_search_result_adapter,
                    parent,
                    false
                )
        )

    override fun getItemCount(): Int = dataAdapter.size

    override fun onBindViewHolder(
        holder: MerchantSearchResultViewHolder,
        position: Int
    ) = with(holder) {
        merchantName.text = dataAdapter[position].title
        discount.text =
            context.getString(R.string.from_discount_uppercase, dataAdapter[position].discount)

        // A new listener is set on every bind and replaces the one left by the item the recycled
        // holder showed before.
        view.setOnClickListener {
            merchantOnClickListener.merchantOnClick(dataAdapter[position])
        }
    }
}
