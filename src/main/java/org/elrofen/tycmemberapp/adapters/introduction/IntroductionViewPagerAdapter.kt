/*
 * Feeds a ViewPager from a given list of fragments, returning the fragment stored at each position
 * and the list size as the page count.
 */
package org.elrofen.tycmemberapp.adapters.introduction

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class IntroductionViewPagerAdapter(fragmentManager: FragmentManager,
                                   private val fragmentList: ArrayList<Fragment>) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

}
