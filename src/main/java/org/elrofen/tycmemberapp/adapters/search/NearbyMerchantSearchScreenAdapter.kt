/*
 * Binds MerchantViewModel items to merchant search rows that show name, discount and distance, and
 * passes a tapped row's model to a MerchantOnClickListener. The list is fixed when the adapter is
 * built and there is no method to replace it, so showing new data needs a new adapter. The Context
 * passed in resolves the formatted string resources.
 */
package org.elrofen.tycmemberapp.adapters.search

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.helpers.MerchantOnClickListener
import org.elrofen.tycmemberapp.adapters.viewholders.home.NearbyMerchantSearchScreenViewHolder
import org.elrofen.tycmemberapp.viewmodels.home.merchant.MerchantViewModel

class NearbyMerchantSearchScreenAdapter(
    private val dataAdapter: List<MerchantViewModel>,
    private val context: Context,
    private val merchantOnClickListener: MerchantOnClickListener
) : RecyclerView.Adapter<NearbyMerchantSearchScreenViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): NearbyMerchantSearchScreenViewHolder =
        NearbyMerchantSearchScreenViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(
                    R.layout.item_merchant_search_screen_adapter,
                    parent,
                    false
                )
        )

    override fun getItemCount(): Int = dataAdapter.size

    override fun onBindViewHolder(
        holder: NearbyMerchantSearchScreenViewHolder, position: Int
    ) = with(holder) {
        merchantName.text = dataAdapter[position].title
        // The discount value is passed as the format argument of the from_discount_uppercase
        // string resource.
        discount.text =
            context.getString(R.string.from_discount_uppercase, dataAdapter[position].discount)

        // The distance is converted with toString first, so the distance resource receives it as
        // text rather than as a number.
        distanceToMerchant.text =
            context.getString(R.string.distance, dataAdapter[position].distance.toString())

        view.setOnClickListener {
            merchantOnClickListener.merchantOnClick(dataAdapter[position])
        }
    }
}
