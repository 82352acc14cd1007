package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Measurement history range adapter: one line of text an item, in the spinner and its dropdown.
 */
public class DsmnMeasurementHistorySpinnerAdapter extends ArrayAdapter<String> {
    public DsmnMeasurementHistorySpinnerAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
