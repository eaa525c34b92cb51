package org.elrofen.tycmemberapp.adapters.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.viewholders.wallet.WalletItemViewHolder
import org.elrofen.tycmemberapp.adapters.viewholders.wallet.WalletSpinnerViewHolder
import org.elrofen.tycmemberapp.adapters.viewholders.wallet.WalletViewHolder
import org.elrofen.tycmemberapp.modules.GlideApp
import org.elrofen.tycmemberapp.viewmodels.profile.MerchantsPointsInfoViewModel

/**
 * Adapter for the merchants list that throws a pagination(spinner).
 */
class MerchantsTransactionsAdapter(private var dataAdapter: ArrayList<MerchantsPointsInfoViewModel?>,
                                   private val context: Context): RecyclerView.Adapter<WalletViewHolder>(){

    /**
     * Type 0 is a real row and type 1 the spinner; getItemViewType picks by whether the entry is
     * null.
     */
    private var viewTypeItem = 0
    private val viewTypeLoader = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletViewHolder {
        return if(viewType == viewTypeItem){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_points_collected_from_merchants_info,parent,false)
            WalletItemViewHolder(view)
        }else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_pagination_spinner,parent,false)
            WalletSpinnerViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return dataAdapter.size
    }

    override fun onBindViewHolder(holder: WalletViewHolder, position: Int) {
        // Spinner holders show a fixed layout and need no binding.
        if(holder is WalletItemViewHolder){
            holder.merchantName.text = dataAdapter[position]?.merchantName
            // Locale.US fixes the number format regardless of the device locale; zero points use
            // merchant_points_decimal, any other value merchant_points.
            holder.merchantPoints.text = String.format(Locale.US, holder.itemView.context.getString(
                if(dataAdapter[position]?.merchantsPoints == 0.0) R.string.merchant_points_decimal
                else R.string.merchant_points
            ), dataAdapter[position]?.merchantsPoints)

            // Entries without an image fall back to the confetti drawable.
            if(dataAdapter[position]?.image == null){
                holder.merchantImage.setImageResource(R.drawable.confetti)
            }else{
                GlideApp.with(context)
                    .load(dataAdapter[position]?.image)
                    .into(holder.merchantImage)
            }
        }
    }

    /**
     * A function to add a new array of data to the current recyclerview's data
     *
     * @param[data] new data to add to the adapter
     */
    fun addData(data: ArrayList<MerchantsPointsInfoViewModel>){
        dataAdapter.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * A function to add the spinner when data is going to be added to the recyclerview
     */
    fun addSpinnerAtLastPosition() {
        // A null entry marks the spinner row and is announced at its new last index.
        dataAdapter.add(null)
        notifyItemInserted(dataAdapter.size - 1)
    }

    /**
     * A function to remove the spinner when data is added to the recyclerview
     */
    fun removeSpinnerFromLastPosition() {
        // This removes the last entry whether or not it is null, so call it only after
        // addSpinnerAtLastPosition; on an empty list it throws.
        dataAdapter.removeAt(dataAdapter.size - 1)
        // After removal the size equals the removed index, e.g. 11 entries become 10 and index 10
        // is reported.
        notifyItemRemoved(dataAdapter.size)
    }

    /**
     * A function to decide which viewtype to throw
     *
     * @param[position] position of the current data added to the adapter
     */
    override fun getItemViewType(position: Int): Int {
        return if(dataAdapter[position] != null){
            viewTypeItem
        }else{
            viewTypeLoader
        }
    }
}
