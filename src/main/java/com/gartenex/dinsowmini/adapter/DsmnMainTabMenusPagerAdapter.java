/*
 * Supplies the three pages of the main tab pager: position 0 is the contact fragment, 1 is the
 * alert fragment built for the given elder user id, and 2 is the setting fragment. Each fragment
 * is created lazily on the first getItem call for its position and kept in a field. Later calls
 * for the same position return that same instance.
 */
package com.gartenex.dinsowmini.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.gartenex.dinsowmini.fragment.DsmnMainTabMenuAlertFragment;
import com.gartenex.dinsowmini.fragment.DsmnMainTabMenuContactFragment;
import com.gartenex.dinsowmini.fragment.DsmnMainTabMenuSettingFragment;

public class DsmnMainTabMenusPagerAdapter extends FragmentStatePagerAdapter {

    private DsmnMainTabMenuContactFragment contactTabFragment = null;
    private DsmnMainTabMenuAlertFragment alertTabFragment = null;
    private DsmnMainTabMenuSettingFragment settingTabFragment = null;
    private String elderUserId = "";

    public DsmnMainTabMenusPagerAdapter(FragmentManager fm, String elderUserId) {
        super(fm);
        this.elderUserId = elderUserId;
    }

    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                if (contactTabFragment == null) {
                    contactTabFragment = DsmnMainTabMenuContactFragment.newInstance();
                }
                return contactTabFragment;
            case 1:
                if (alertTabFragment == null) {
                    // The elder user id is read only here, at first creation, so the alert
                    // fragment keeps the id given to the constructor.
                    alertTabFragment = DsmnMainTabMenuAlertFragment.newInstance(elderUserId);
                }
                return alertTabFragment;
            case 2:
                if (settingTabFragment == null) {
                    settingTabFragment = DsmnMainTabMenuSettingFragment.newInstance();
                }
                return settingTabFragment;
            default:
                // Positions outside 0 to 2 yield null. getCount keeps the pager within that range.
                return null;
        }
    }

    public int getCount() {
        return 3;
    }

    public CharSequence getPageTitle(int position) {
        // Every title is empty, so any attached tab strip gets no text from this adapter.
        return "";
    }
}
