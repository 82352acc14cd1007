/*
 * Shows one row per measurement: it parses the UTC measured-time string, prints it as local date
 * and time using the format strings from resources, then prints the vital values. A vital value of
 * zero is shown as a dash rather than a number. If the timestamp cannot be parsed, every field in
 * the row falls back to the dash, including vitals that were valid.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnElderHealthInfo2ListViewHolder;
import com.gartenex.dinsowmini.core.service.measurement.data.DsmnElderMeasurement2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DsmnElderHealthInfo2ListAdapter extends RecyclerView.Adapter<DsmnElderHealthInfo2ListViewHolder> {

    private Context context;
    private List<DsmnElderMeasurement2> measurementList;
    /**
     * Placeholder printed wherever a value is treated as absent or the row's timestamp fails to
     * parse.
     */
    private String noDataText = "-";

    public DsmnElderHealthInfo2ListAdapter(Context context,
                                           List<DsmnElderMeasurement2> measurementList) {
        this.context = context;
        this.measurementList = measurementList;
    }

    @Override
    public DsmnElderHealthInfo2ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_elder_health_info2, parent, false);
        return new DsmnElderHealthInfo2ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DsmnElderHealthInfo2ListViewHolder holder, int position) {

        DsmnElderMeasurement2 measurement = measurementList.get(position);

        // The date and time formatters use the device's default locale and time zone, so the same
        // instant can display differently on different devices.
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.notification_date_format), Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());

        SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.notification_time_format), Locale.getDefault());
        timeFormat.setTimeZone(TimeZone.getDefault());

        // The literal 'Z' in the pattern is not read as a zone, so the time zone is set to UTC
        // explicitly; for example, 10:00:00.000Z shown on a UTC+9 device reads 19:00 local.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // A string that does not match the pattern throws ParseException and jumps to the
            // catch, skipping all the vital bindings below.
            Date convertedMeasuredDt = utcFormat.parse(measurement.getMeasuredDt());
            holder.dateTextView.setText(dateFormat.format(convertedMeasuredDt));
            holder.timeTextView.setText(timeFormat.format(convertedMeasuredDt));

            // Blood pressure and pulse count as absent only when all three are zero. If any one is
            // nonzero, all three are printed, so a zero systolic with pulse 70 shows "0".
            if ( measurement.getSystolic() == 0 && measurement.getDiastolic() == 0 && measurement.getPulse() == 0 ) {
                holder.sysTextView.setText(noDataText);
                holder.diaTextView.setText(noDataText);
                holder.pulseTextView.setText(noDataText);
            } else {
                holder.sysTextView.setText(String.format(Locale.US,"%d", measurement.getSystolic()));
                holder.diaTextView.setText(String.format(Locale.US,"%d", measurement.getDiastolic()));
                holder.pulseTextView.setText(String.format(Locale.US,"%d", measurement.getPulse()));
            }

            if ( measurement.getTemperature() == 0 ) {
                holder.tempTextView.setText(noDataText);
            } else {
                // Printed to one decimal place with a dot separator regardless of the device
                // locale, e.g. 37 becomes "37.0".
                holder.tempTextView.setText(String.format(Locale.US,"%.1f", measurement.getTemperature()));
            }

            if ( measurement.getSpo2Percent() == 0) {
                holder.spo2TextView.setText(noDataText);
            } else {
                holder.spo2TextView.setText(String.format(Locale.US, "%d", measurement.getSpo2Percent()));
            }

            // Respiration is treated as absent when its own timestamp string is empty, not when
            // the rate is zero. A recorded rate of 0 with a timestamp therefore prints "0".
            if ( measurement.getRrMeasuredDt().isEmpty() ) {
                holder.rrTextView.setText(noDataText);
            } else {
                holder.rrTextView.setText(String.format(Locale.US,"%d", measurement.getRr()));
            }
        }
        catch (ParseException e) {
            // Because holders are recycled, every field must be overwritten here, or a row could
            // keep values from an earlier item.
            holder.dateTextView.setText(noDataText);
            holder.timeTextView.setText(noDataText);
            holder.sysTextView.setText(noDataText);
            holder.diaTextView.setText(noDataText);
            holder.pulseTextView.setText(noDataText);
            holder.tempTextView.setText(noDataText);
            holder.spo2TextView.setText(noDataText);
            holder.rrTextView.setText(noDataText);

        }
    }

    @Override
    public int getItemCount() {
        return measurementList.size();
    }
}
