/*
 * Gives ViewPager2 the fragments in list order, one page for each entry. The activity must not be
 * null: requireNotNull throws IllegalArgumentException before the adapter exists.
 */
package com.example.totomohiro.hnstudy.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * ViewPager2 pages backed by fragments that already exist, one page per list entry.
 */
class MyViewPagerAdapter(private val list: List<Fragment>, activity: FragmentActivity?) :
    FragmentStateAdapter(requireNotNull(activity)) {

    override fun getItemCount(): Int = list.size

    /**
     * Returns the list's own instance, so page n is always list[n].
     */
    override fun createFragment(position: Int): Fragment = list[position]
}
