/*
 * Supplies the four pages of an elder's tab menu (timeline, view, content and more) to a
 * ViewPager, each built for the same elder user id. Each page fragment is created on its first
 * request and then kept in a field, so later calls for the same position return the same instance.
 */
package com.gartenex.dinsowmini.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.gartenex.dinsowmini.fragment.DsmnElderTabMenuContentFragment;
import com.gartenex.dinsowmini.fragment.DsmnElderTabMenuMoreFragment;
import com.gartenex.dinsowmini.fragment.DsmnElderTabMenuTimelineFragment;
import com.gartenex.dinsowmini.fragment.DsmnElderTabMenuViewFragment;

public class DsmnElderTabMenusPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Cached page fragments, one per position, null until that page is first requested.
     */
    private DsmnElderTabMenuTimelineFragment timelineFragment = null;
    private DsmnElderTabMenuViewFragment viewFragment = null;
    private DsmnElderTabMenuContentFragment contentFragment = null;
    private DsmnElderTabMenuMoreFragment moreFragment = null;

    /**
     * Passed to each fragment's factory when that fragment is created.
     */
    private String elderUserId = "";

    public DsmnElderTabMenusPagerAdapter(FragmentManager fm, String elderUserId) {
        super(fm);
        this.elderUserId = elderUserId;
    }

    @Override
    public Fragment getItem(int position) {

        // Positions 0 to 3 map to the four cases; any other position falls through and returns
        // null.
        switch (position) {

            case 0:
                if (this.timelineFragment == null) {
                    this.timelineFragment = DsmnElderTabMenuTimelineFragment.newInstance(this.elderUserId);
                }
                return this.timelineFragment;
            case 1:
                if (this.viewFragment == null) {
                    this.viewFragment = DsmnElderTabMenuViewFragment.newInstance(this.elderUserId);
                }
                return this.viewFragment;
            case 2:
                if (this.contentFragment == null) {
                    this.contentFragment = DsmnElderTabMenuContentFragment.newInstance(this.elderUserId);
                }
                return this.contentFragment;
            case 3:
                if (this.moreFragment == null) {
                    this.moreFragment = DsmnElderTabMenuMoreFragment.newInstance(this.elderUserId);
                }
                return this.moreFragment;
        }

        return null;
    }

    @Override
    public int getCount() {
        // Must match the number of cases handled in getItem.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every tab gets an empty title.
        return "";
    }

}
