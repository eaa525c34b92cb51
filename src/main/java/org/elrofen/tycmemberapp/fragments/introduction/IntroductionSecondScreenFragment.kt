/*
 * Second pager page: once ready, it puts a gift icon, the win-prizes title and an HTML caption
 * into the same info layout that the other two pages use. Only the resources differ between the
 * three page fragments.
 */
package org.elrofen.tycmemberapp.fragments.introduction

import android.text.Html
import android.widget.ImageView
import android.widget.TextView

import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.fragments.BaseFragment

class IntroductionSecondScreenFragment : BaseFragment() {

    companion object {
        val TAG = IntroductionSecondScreenFragment::class.java.simpleName

        fun newInstance(): IntroductionSecondScreenFragment {
            return IntroductionSecondScreenFragment()
        }
    }


    override fun onFragmentReady() {
        initScreen()
    }


    fun initScreen() {
        view!!.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.gift_large_icon)
        view!!.findViewById<TextView>(R.id.title).setText(R.string.win_prizes)

        val text = resources.getText(R.string.introduction_third_screen_caption)
        // The caption resource holds markup; it is turned into a plain string and then parsed, so
        // the TextView receives styled spanned text.
        view!!.findViewById<TextView>(R.id.description).text = Html.fromHtml(text.toString())
    }


    override fun getLayout(): Int = R.layout.fragment_introduction_screen_info
}
