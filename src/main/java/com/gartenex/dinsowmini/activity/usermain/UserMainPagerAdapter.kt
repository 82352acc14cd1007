/*
 * Supplies the four pages of the user main pager, building a fresh fragment whenever ViewPager2
 * requests a position.
 */
package com.gartenex.dinsowmini.activity.usermain

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.gartenex.dinsowmini.fragment.DsmnMainTabMenuSettingFragment

class UserMainPagerAdapter(
    activity: AppCompatActivity
) : FragmentStateAdapter(activity) {

    /**
     * Must stay in step with the when below, where position 3 reaches only the else branch.
     */
    override fun getItemCount(): Int = 4

    override fun createFragment(position: Int): Fragment {
        when(position) {
            0    -> return UserQrCodeFragment.newInstance()
            1    -> return UserHealthFragment.newInstance()
            2    -> return UserMapFragment.newInstance()
            else -> return DsmnMainTabMenuSettingFragment.newInstance()
        }

    }
}
