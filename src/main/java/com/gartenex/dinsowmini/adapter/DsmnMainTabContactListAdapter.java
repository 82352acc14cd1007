/*
 * Binds a list of elder records to RecyclerView rows, each showing the elder's name, an age
 * caption and a round profile picture. onCreateViewHolder inflates the contact row layout, and
 * onBindViewHolder fills it from the element at the given position. The list is held by reference,
 * so changes to it show only after the caller notifies the adapter. A profile picture is loaded
 * from a file in the elder's local directory when one is usable, and a gray placeholder drawable
 * is loaded otherwise.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnMainTabContactListViewHolder;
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

public class DsmnMainTabContactListAdapter extends RecyclerView.Adapter<DsmnMainTabContactListViewHolder> {

    private Context context = null;
    private List<DsmnElder> elderList = null;
    private DsmnMonitoredElderListAdapterListener listener = null;

    public DsmnMainTabContactListAdapter(Context context, List<DsmnElder> elderList,
                                         DsmnMonitoredElderListAdapterListener listener) {
        this.context = context;
        this.elderList = elderList;
        this.listener = listener;
    }

    /**
     * The row count follows the list size directly, so elderList must not be null.
     */
    public int getItemCount() {
        return elderList.size();
    }

    public DsmnMainTabContactListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.row_main_tab_contact, parent, false);
        return new DsmnMainTabContactListViewHolder(view);
    }

    public void onBindViewHolder(DsmnMainTabContactListViewHolder holder, int position) {

        DsmnElder elder = elderList.get(position);
        // This is the pixel size of the square image. Every Picasso request below resizes to it
        // and passes half of it to CircleTransformation.
        int targetSize = context.getResources()
                                .getDimensionPixelSize(R.dimen.profile_image_normal_width);
        holder.elderNameText.setText(elder.getUserDetail().getName());
        // The age text is cleared first because the holder may be recycled from another elder. If
        // the birth date is empty or fails to parse, the row then shows no age rather than a stale
        // one.
        holder.elderAgeText.setText("");
        // An empty string means there is no birth date. The value must be non-null, since length()
        // is called on it.
        if(elder.getUserDetail().getBirthDate().length() > 0) {
            Calendar birthDateCal = GregorianCalendar.getInstance();
            Calendar nowCal = GregorianCalendar.getInstance();
            // The parser expects a UTC timestamp with milliseconds and a literal Z. Any other
            // format throws ParseException, which is only logged below.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                birthDateCal.setTime(dateFormat.parse(elder.getUserDetail().getBirthDate()));
                nowCal.setTime(new Date());
                // The age is the difference of the two calendar year fields alone. For example, a
                // birth year and a current year 74 apart give 74, whatever the month and day.
                int year_diff = nowCal.get(Calendar.YEAR) - birthDateCal.get(Calendar.YEAR);
                // Only exactly 1 takes the singular caption_year string. Every other value,
                // including 0, uses caption_years.
                if (year_diff == 1) {
                    holder.elderAgeText.setText(String.format("%s %s %s",
                            context.getString(R.string.caption_age),
                            Integer.toString(year_diff),
                            context.getString(R.string.caption_year)));
                } else {
                    holder.elderAgeText.setText(String.format("%s %s %s",
                            context.getString(R.string.caption_age),
                            Integer.toString(year_diff),
                            context.getString(R.string.caption_years)));
                }
            } catch (ParseException pe) {
                Logger.e("elder-user-id="+elder.getElderUserId()+", calculate age fail.", pe);
            }
        }

        // An empty stored path means no picture was set, so the else branch shows the placeholder.
        if(elder.getUserDetail().getProfileImagePath().length() > 0) {
            // The local path is built from the elder's directory, a separator, and the stored
            // path's file name without its extension.
            String picFileName = String.format("%s%s%s",
                    DsmnUtility.getLocalElderDirPath(context, elder.getElderUserId()),File.separator,
                    DsmnUtility.getFileNameNoExt(elder.getUserDetail().getProfileImagePath()));
            File picImageFile = new File(picFileName);
            // The local file is loaded only when it exists and the download status equals 2. In
            // every other case the placeholder is shown.
            if(!picImageFile.exists() || elder.getDownloadProfileImageStatus() != 2) {
                // NO_CACHE makes Picasso skip its memory cache, so an image rewritten under the
                // same path is read again instead of being served from memory.
                Picasso.get()
                       .load(R.drawable.ic_no_profile_gray_768x768)
                       .resize(targetSize, targetSize)
                       .transform(new CircleTransformation((targetSize/2), 0))
                       .memoryPolicy(MemoryPolicy.NO_CACHE)
                       .into(holder.elderImage);
            } else {
                Picasso.get()
                       .load(picImageFile)
                       .resize(targetSize, targetSize)
                       .transform(new CircleTransformation((targetSize/2), 0))
                       .memoryPolicy(MemoryPolicy.NO_CACHE)
                       .into(holder.elderImage);
            }
        } else {
            Picasso.get()
                    .load(R.drawable.ic_no_profile_gray_768x768)
                    .resize(targetSize, targetSize)
                    .transform(new CircleTransformation((targetSize/2), 0))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(holder.elderImage);
        }
    }
}
