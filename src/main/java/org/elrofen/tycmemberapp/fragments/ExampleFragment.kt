/*
 * Shows a message passed in its arguments and a vertical list of thirty generated rows.
 * newInstance stores the message in a Bundle under MESSAGE_DATA. Once onFragmentReady runs,
 * initText reads the message back into the text view and initRecyclerView attaches an
 * ExampleAdapter built from prepareFakeListData.
 */
package org.elrofen.tycmemberapp.fragments

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.fragment_example.view.*

import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.ExampleAdapter
import org.elrofen.tycmemberapp.viewmodels.ExampleViewModel

class ExampleFragment: BaseFragment() {

    override fun onFragmentReady() {
        initView()
    }

    override fun getLayout(): Int {
        return R.layout.fragment_example
    }

    private fun initView() {
        initText()
        initRecyclerView()
    }

    private fun initText() {
        // With no arguments, or no string under MESSAGE_DATA, the text view keeps whatever text
        // the layout gives it.
        arguments?.let {
            it.getString(MESSAGE_DATA)?.let {
                requireView().textExampleFragment.text = it
            }
        }
    }

    private fun initRecyclerView() {
        // The list is only set up while the fragment is attached to a context. Inside the with
        // block below, context refers to the RecyclerView's own context.
        context?.let {
            val adapter = ExampleAdapter(prepareFakeListData())
            with(requireView().recyclerViewExampleFragment) {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context)
                this.adapter = adapter
            }
        }
    }

    private fun prepareFakeListData(): List<ExampleViewModel>{
        val listData = mutableListOf<ExampleViewModel>()
        // Produces the labels "1 item on list" through "30 item on list", in that order.
        for(i in 1..30) {
            listData.add(ExampleViewModel("$i item on list"))
        }
        return listData
    }

    companion object {
        const val TAG: String = "ExampleFragment_TAG"

        const val MESSAGE_DATA: String = "message_data"

        /**
         * The message can be read back only through MESSAGE_DATA, so both sides must use that key.
         */
        fun newInstance(message: String): ExampleFragment {
            val args: Bundle = Bundle()
            args.putString(MESSAGE_DATA, message)
            val fragment = ExampleFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
