/*
 * Binds elder records to ListView rows in the contact row layout, showing name, age caption and a
 * round profile picture, and reports row taps. getView inflates or reuses a row with a view holder
 * kept in its tag and fills it from elderList. It also sets a click listener that hands the tapped
 * position and elder to the listener. The context must be an Activity, since its layout inflater
 * is used.
 */
package com.gartenex.dinsowmini.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.transformation.CircleTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DsmnMonitoredElderListAdapter extends BaseAdapter {

    /**
     * Caches the row's three views. The image view's tag also carries the current position for the
     * click handler.
     */
    static class DsmnMonitoredElderListViewHolder {
        public TextView elderNameText;
        public TextView elderAgeText;
        public ImageView elderImage;
    }

    private Context context = null;
    private List<DsmnElder> elderList = null;
    private DsmnMonitoredElderListAdapterListener listener = null;

    public DsmnMonitoredElderListAdapter(Context context, List<DsmnElder> elderList,
                                         DsmnMonitoredElderListAdapterListener listener) {
        this.context = context;
        this.elderList = elderList;
        this.listener = listener;
    }

    public int getCount() {
        return elderList.size();
    }

    public Object getItem(int position) {
        return elderList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        DsmnMonitoredElderListViewHolder viewHolder;
        if(convertView == null) {
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.row_main_tab_contact,parent,false);
            viewHolder = new DsmnMonitoredElderListViewHolder();
            viewHolder.elderImage = convertView.findViewById(R.id.row_main_tab_contact_image);
            viewHolder.elderNameText = convertView.findViewById(R.id.row_main_tab_contact_name_text);
            viewHolder.elderAgeText = convertView.findViewById(R.id.row_main_tab_contact_age_text);
            // Each child's tag gets the position, which is refreshed on reuse, because the click
            // handler reads the position from the image view's tag.
            viewHolder.elderImage.setTag(position);
            viewHolder.elderAgeText.setTag(position);
            viewHolder.elderNameText.setTag(position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DsmnMonitoredElderListViewHolder)convertView.getTag();
            viewHolder.elderImage.setTag(position);
            viewHolder.elderAgeText.setTag(position);
            viewHolder.elderNameText.setTag(position);
        }

        int targetSize = context.getResources()
                                .getDimensionPixelSize(R.dimen.profile_image_normal_width);
        DsmnElder elder = elderList.get(position);
        viewHolder.elderNameText.setText(elder.getUserDetail().getName());
        // The age is cleared first, so a recycled row never keeps another elder's age when the
        // birth date is empty or cannot be parsed.
        viewHolder.elderAgeText.setText("");

        Logger.d("elder-user-id="+elder.getElderUserId()+", birthdate="+elder.getUserDetail().getBirthDate());
        // An empty birth date means the age is unknown. The string must be non-null.
        if(elder.getUserDetail().getBirthDate().length() > 0) {
            Calendar birthDateCal = GregorianCalendar.getInstance();
            Calendar nowCal = GregorianCalendar.getInstance();
            // The parser expects a UTC timestamp with milliseconds and a literal Z. Other formats
            // throw ParseException, which is only logged.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                birthDateCal.setTime(dateFormat.parse(elder.getUserDetail().getBirthDate()));
                nowCal.setTime(new Date());
                // Moving now back by the birth date's day of year lowers the year difference by
                // one when today's day of year does not pass it. For example, with birth day 61
                // and today day 32, now moves into the previous year, so two years 30 apart give
                // 29.
                nowCal.add(Calendar.DAY_OF_YEAR, -birthDateCal.get(Calendar.DAY_OF_YEAR));
                int year_diff = nowCal.get(Calendar.YEAR) - birthDateCal.get(Calendar.YEAR);

                Logger.d("elder-user-id="+elder.getElderUserId()+", age="+year_diff);

                // Only 1 uses the singular caption_year. All other values use caption_years.
                if (year_diff == 1) {
                    viewHolder.elderAgeText.setText(String.format("%s %s %s",
                            context.getString(R.string.caption_age),
                            Integer.toString(year_diff),
                            context.getString(R.string.caption_year)));
                } else {
                    viewHolder.elderAgeText.setText(String.format("%s %s %s",
                            context.getString(R.string.caption_age),
                            Integer.toString(year_diff),
                            context.getString(R.string.caption_years)));
                }
            } catch (ParseException pe) {
                Logger.e("elder-user-id="+elder.getElderUserId()+", calculate age fail.", pe);
            }
        }

        // An empty stored path means there is no picture, and the else branch shows the
        // placeholder.
        if(elder.getUserDetail().getProfileImagePath().length() > 0) {
            // The local path is the elder's directory plus the stored path's file name without its
            // extension.
            String picFileName = String.format("%s%s%s",
                    DsmnUtility.getLocalElderDirPath(context, elder.getElderUserId()),File.separator,
                    DsmnUtility.getFileNameNoExt(elder.getUserDetail().getProfileImagePath()));
            File picImageFile = new File(picFileName);
            // Unlike the RecyclerView contact adapter, this checks only that the file exists and
            // does not look at a download status.
            if(!picImageFile.exists()) {
                // NO_CACHE skips Picasso's memory cache, so a file rewritten at the same path is
                // loaded again.
                Picasso.get()
                       .load(R.drawable.ic_no_profile_gray_768x768)
                       .resize(targetSize, targetSize)
                       .transform(new CircleTransformation((targetSize/2), 0))
                       .memoryPolicy(MemoryPolicy.NO_CACHE)
                       .into(viewHolder.elderImage);
            } else {
                Picasso.get()
                       .load(picImageFile)
                       .resize(targetSize, targetSize)
                       .transform(new CircleTransformation((targetSize/2), 0))
                       .memoryPolicy(MemoryPolicy.NO_CACHE)
                       .into(viewHolder.elderImage);
            }
        } else {
            Picasso.get()
                    .load(R.drawable.ic_no_profile_gray_768x768)
                    .resize(targetSize, targetSize)
                    .transform(new CircleTransformation((targetSize/2), 0))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(viewHolder.elderImage);
        }

        // The listener is set on each bind. It reads the position from the tapped row's image tag,
        // so it matches the row's current data after recycling, and it passes elderList's element
        // at that position.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(listener != null) {
                    DsmnMonitoredElderListViewHolder viewHolder = (DsmnMonitoredElderListViewHolder)v.getTag();
                    int pos = Integer.parseInt(viewHolder.elderImage.getTag().toString());
                    listener.onMonitoredElderSelected(pos, elderList.get(pos));
                }
            }
        });

        return convertView;
    }
}
