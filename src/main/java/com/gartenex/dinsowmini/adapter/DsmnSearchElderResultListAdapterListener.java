/*
 * Callback the search result adapter fires with the tapped row's index and elder.
 */
package com.gartenex.dinsowmini.adapter;

import com.gartenex.dinsowmini.core.data.DsmnElder;

public interface DsmnSearchElderResultListAdapterListener {
    public void onSearchResultElderSelected(int index, DsmnElder elder);
}
