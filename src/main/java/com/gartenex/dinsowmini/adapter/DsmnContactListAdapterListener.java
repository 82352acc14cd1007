/*
 * Receives the position of a tapped or long-pressed contact row.
 */
package com.gartenex.dinsowmini.adapter;

public interface DsmnContactListAdapterListener {
    void onContactSelected(int position);
    void onContactLongClicked(int position);
}
