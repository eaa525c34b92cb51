/*
 * Serves a fixed list of fragments to a ViewPager by position, with the page count equal to the
 * list size.
 */
package org.elrofen.tycmemberapp.adapters.charity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class CharityViewPagerAdapter(fragmentManager: FragmentManager, private val fragmentList: List<Fragment>) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int) = fragmentList[position]

    override fun getCount() = fragmentList.size

}
