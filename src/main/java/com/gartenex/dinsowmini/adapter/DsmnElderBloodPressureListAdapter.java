/*
 * Binds an elder's past measurements to RecyclerView rows showing date, time, pulse, blood
 * pressure and oxygen saturation. The three date formats are built once in the constructor and
 * reused on every bind. The stored measurement time is parsed as UTC, then shown with the app's
 * date and time patterns in the device's default time zone. Missing readings and unparsable times
 * appear as a dash instead of a number.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnElderBloodPressureDataListViewHolder;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderMeasureHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DsmnElderBloodPressureListAdapter extends RecyclerView.Adapter<DsmnElderBloodPressureDataListViewHolder> {
    private Context context = null;
    private List<DsmnElderMeasureHistory> measureHistoryList = null;
    private SimpleDateFormat dateFormat = null;
    private SimpleDateFormat timeFormat = null;
    private SimpleDateFormat utcFormat = null;

    private static final String CLASSNAME = "DsmnElderBloodPressureListAdapter";

    public DsmnElderBloodPressureListAdapter(Context context, List<DsmnElderMeasureHistory> measureHistoryList) {
        this.context = context;
        this.measureHistoryList = measureHistoryList;
        // These two take their patterns from string resources and format in the device's default
        // locale and time zone.
        this.dateFormat = new SimpleDateFormat(context.getString(R.string.notification_date_format), Locale.getDefault());
        this.timeFormat = new SimpleDateFormat(context.getString(R.string.notification_time_format), Locale.getDefault());
        // The quoted Z is matched as plain text and carries no zone, so the UTC time zone set on
        // the next line is what makes the parsed instant UTC; Locale.US keeps parsing independent
        // of the device locale.
        this.utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public int getItemCount() {
        return this.measureHistoryList.size();
    }

    @Override
    public DsmnElderBloodPressureDataListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_elder_blood_pressure, parent, false);
        return new DsmnElderBloodPressureDataListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DsmnElderBloodPressureDataListViewHolder holder, int position) {
        DsmnElderMeasureHistory measureHistory = measureHistoryList.get(position);

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onBindViewHolder");

        try {
            // A parse failure is logged and both the date and time cells get a dash, so one
            // malformed time does not stop the rest of the row from binding.
            Date date = utcFormat.parse(measureHistory.getMeasureDt());

            holder.dateText.setText(dateFormat.format(date));
            holder.timeText.setText(timeFormat.format(date));
        } catch (ParseException e) {
            Logger.e(functionName + "parse datetime fail.", e);

            holder.dateText.setText("-");
            holder.timeText.setText("-");
        }

        // A pulse of zero or below counts as no reading.
        if (measureHistory.getPulse() > 0) {
            holder.pulseText.setText(String.format("%1$d", measureHistory.getPulse()));
        } else {
            holder.pulseText.setText("-");
        }

        // Each side of the slash falls back to a dash on its own, so systolic 120 with diastolic 0
        // shows "120 / -", and with both missing the cell shows "- / -".
        if (measureHistory.getSystolic() > 0 && measureHistory.getDiastolic() > 0) {
            holder.nbpText.setText(String.format(Locale.getDefault(), "%1$d / %2$d", measureHistory.getSystolic(), measureHistory.getDiastolic()));
        } else {
            String nbp = "";
            if (measureHistory.getSystolic() > 0) {
                nbp = Integer.toString(measureHistory.getSystolic());
            } else {
                nbp = "-";
            }
            nbp += " / ";
            if (measureHistory.getDiastolic() > 0) {
                nbp += Integer.toString(measureHistory.getDiastolic());
            } else {
                nbp += "-";
            }
            holder.nbpText.setText(nbp);
        }

        // Only exactly zero counts as no reading here; any other value is shown through
        // Float.toString, so 97.5f appears as "97.5".
        if (measureHistory.getOxygen() == 0f) {
            holder.spo2Text.setText("-");
        } else {
            holder.spo2Text.setText(Float.toString(measureHistory.getOxygen()));
        }
    }
}
