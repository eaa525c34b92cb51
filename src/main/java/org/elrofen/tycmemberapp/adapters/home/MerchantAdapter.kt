/*
 * Shows merchant view models as tappable rows with name, discount text and a Glide-loaded
 * thumbnail, and forwards taps to a MerchantOnClickListener. While the list is empty it shows four
 * placeholder rows instead, chosen through getItemViewType, and onBindViewHolder sends each holder
 * to the bind method for its view type. With isBestOffer set, both real and placeholder images get
 * the best-offer dimensions.
 */
package org.elrofen.tycmemberapp.adapters.home

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.helpers.MerchantOnClickListener
import org.elrofen.tycmemberapp.adapters.viewholders.home.MerchantPlaceholderViewHolder
import org.elrofen.tycmemberapp.adapters.viewholders.home.MerchantViewHolder
import org.elrofen.tycmemberapp.modules.GlideApp
import org.elrofen.tycmemberapp.viewmodels.home.merchant.MerchantViewModel

class MerchantAdapter(
    private val dataAdapter: List<MerchantViewModel>,
    private val context: Context,
    private val merchantViewModelOnClick: MerchantOnClickListener,
    private val isBestOffer: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType and checked in onBindViewHolder;
     * placeholdersCount is how many placeholder rows an empty list shows.
     */
    private val placeholder = 1
    private val item = 0
    private val placeholdersCount = 4


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val view: View
        // Only the placeholder code gets the placeholder layout; any other code, item included,
        // gets a merchant row.
        return if (viewType == placeholder) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_merchant_placeholder, parent, false)
            MerchantPlaceholderViewHolder(view)
        } else {
            view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_merchants_adapter, parent, false)
            MerchantViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        // Empty data yields 4 rows, all placeholders; a list of 3 merchants yields 3 real rows, so
        // placeholders and items never mix.
        return if (dataAdapter.isEmpty()) {
            placeholdersCount
        } else {
            dataAdapter.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Depends only on whether the list is empty, not on position, which keeps the type in step
        // with the count from getItemCount.
        return if (dataAdapter.isEmpty()) placeholder else item
    }

    @SuppressLint("StringFormatInvalid")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because onCreateViewHolder built the holder class that matches this same
        // view type.
        if (holder.itemViewType == item) {
            onBindItem(holder as MerchantViewHolder, position)
        } else if (holder.itemViewType == placeholder) {
            onBindPlaceholder(holder as MerchantPlaceholderViewHolder)
        }
    }

    private fun onBindPlaceholder(holder: MerchantPlaceholderViewHolder) {
        // Only best-offer lists resize; other lists keep the layout's own size, and since
        // isBestOffer is fixed per adapter, all its placeholders get the same treatment.
        if (isBestOffer) {
            holder.placeholderImage.layoutParams.width =
                context.resources.getDimensionPixelSize(R.dimen.item_best_offer_image_width)
            holder.placeholderImage.layoutParams.height =
                context.resources.getDimensionPixelSize(R.dimen.item_best_offer_image_height)
        }
    }

    private fun onBindItem(holder: MerchantViewHolder, position: Int) {
        holder.merchantName.text = dataAdapter[position].title
        // Formats the from_discount string resource with the model's discount as its argument.
        holder.discount.text = context.getString(
            R.string.from_discount,
            dataAdapter[position].discount
        )
        // Glide loads the thumbnail asynchronously; targeting the view replaces any earlier load
        // on it when the holder is recycled.
        GlideApp.with(context)
            .load(dataAdapter[position].thumbnail)
            .into(holder.merchantImage)


        holder.view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Reads the model by the position captured at bind time.
                merchantViewModelOnClick.merchantOnClick(dataAdapter[position])
            }
        })

        // Uses the same dimensions as the best-offer placeholders so real rows and placeholders
        // line up.
        if (isBestOffer) {
            holder.merchantImage.layoutParams.width =
                context.resources.getDimensionPixelSize(R.dimen.item_best_offer_image_width)
            holder.merchantImage.layoutParams.height =
                context.resources.getDimensionPixelSize(R.dimen.item_best_offer_image_height)
        }
    }

}
