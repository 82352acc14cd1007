/*
 * Lists an elder's blood-pressure readings and pages on scroll, using the same protocol as the
 * downloaded-content list. Reaching a non-null last row flags a request, the request fires when
 * scrolling stops, and setLoaded re-enables it. Null entries become animated loading rows. Each
 * reading row shows its UTC measurement time in the device's zone and format, the systolic,
 * diastolic and pulse values, and a level label. The label's text and background come from fixed
 * systolic and diastolic bands.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnElderHealthBloodPressureViewHolder;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnLoadingViewHolder;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderMeasurementDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DsmnElderHealthBloodPressureListAdapter extends RecyclerView.Adapter {

    private static int VIEW_TYPE_ITEM = 0;
    private static int VIEW_TYPE_LOADING = 1;

    private String elderUserId = "";
    /**
     * Kept as the caller's own list object, so appended readings and null placeholders show up
     * here directly.
     */
    private List<DsmnElderMeasurementDetail> dataList = null;
    private Context context;

    private DsmnElderHealthBloodPressureListener onLoadMoreListener;
    /**
     * Used only to attach the scroll listener in the constructor.
     */
    private RecyclerView recyclerView;

    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * needLoadMore means the end was reached and a request waits for scrolling to stop. isLoading
     * means a request is in flight. setLoaded clears both.
     */
    private boolean needLoadMore;
    private boolean isLoading;

    public DsmnElderHealthBloodPressureListAdapter(Context cntx, String elderUserid, List<DsmnElderMeasurementDetail> dataList, RecyclerView itemRecyclerView) {
        this.context = cntx;
        this.elderUserId = elderUserid;
        this.dataList = dataList;
        this.recyclerView = itemRecyclerView;

        this.needLoadMore = false;
        this.isLoading = false;

        // The cast requires the RecyclerView to already use a LinearLayoutManager.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)itemRecyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The request fires only once scrolling is idle, so one fling past the end yields
                // a single call.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (needLoadMore && !isLoading) {
                        if (onLoadMoreListener != null) {
                            isLoading = true;
                            onLoadMoreListener.onLoadMoreElderHealthBloodPressureResult();
                        } else {
                            // Without a listener the flag is dropped, so a later scroll to the end
                            // can raise it again.
                            needLoadMore = false;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // The >= 0 check skips the -1 returned when no row is visible. With 15 rows and
                // position 14 visible, 14 == 15 - 1, so the end is reached.
                if (!isLoading && !needLoadMore && lastVisibleItem >= 0 && (lastVisibleItem == totalItemCount - 1)) {
                    DsmnElderMeasurementDetail lastItem = dataList.get(lastVisibleItem);

                    // A null last entry is a loading placeholder already on screen, so no second
                    // request is flagged.
                    if (lastItem != null) {
                        // Last page and get more data.
                        Logger.d("total=" + totalItemCount + ", last=" + lastVisibleItem + ", need more data.");
                        needLoadMore = true;
                    }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_elder_blood_pressure2, parent, false);
            return new DsmnElderHealthBloodPressureViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loading, parent, false);
            return new DsmnLoadingViewHolder(view);
        }

        // Returned only for a view type other than the two codes that getItemViewType produces.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof DsmnElderHealthBloodPressureViewHolder) {
            DsmnElderMeasurementDetail data = dataList.get(position);

            DsmnElderHealthBloodPressureViewHolder holder = (DsmnElderHealthBloodPressureViewHolder)viewHolder;

            // Both formats are built on each bind. Output uses the device locale and zone. Input
            // is parsed as UTC with Locale.US so the fixed pattern matches whatever the device
            // language is.
            SimpleDateFormat measuredDtFormat = new SimpleDateFormat(context.getString(R.string.notification_datetime_format), Locale.getDefault());
            measuredDtFormat.setTimeZone(TimeZone.getDefault());

            String utcDtFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            SimpleDateFormat utcMeasuredFormat = new SimpleDateFormat(utcDtFormat, Locale.US);
            utcMeasuredFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date measuredDate = null;

            try {
                measuredDate = utcMeasuredFormat.parse(data.getMeasuredDt());
                holder.dateTextView.setText(measuredDtFormat.format(measuredDate));
            } catch (ParseException e) {
                // An unparsable time clears the date, which also removes any text left from a
                // recycled row.
                holder.dateTextView.setText("");
            }

            // Systolic 118, diastolic 76 and pulse 70 give "BP: 118/76    Pulse: 70".
            String detailCaption = "BP: " + Integer.toString(data.getSystolic()) + "/" + Integer.toString(data.getDiastolic());
            detailCaption += "    Pulse: " + Integer.toString(data.getPulse());
            holder.valueTextView.setText(detailCaption);

            // Bands are tested in order and the first match wins. 118/76 is normal. 120/85 fails
            // the first test because diastolic is not below 80, so it lands in high. 150/85 is
            // very high. 170/85 and 135/105 fall through to danger.
            if ((data.getSystolic() <= 120) && (data.getDiastolic() < 80)) {
                holder.levelTextView.setText(context.getString(R.string.caption_health_blood_pressure_level_normal));

                // context.getDrawable exists from API 21; older versions use the Resources method
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.levelTextView.setBackground(context.getDrawable(R.drawable.bg_blood_pressure_level_normal));
                } else {
                    holder.levelTextView.setBackground(context.getResources().getDrawable(R.drawable.bg_blood_pressure_level_normal));
                 }
            } else if (((data.getSystolic() > 120) || (data.getDiastolic() >= 80)) && (data.getSystolic() <= 139) && (data.getDiastolic() <= 89)) {
                holder.levelTextView.setText(context.getString(R.string.caption_health_blood_pressure_level_high));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.levelTextView.setBackground(context.getDrawable(R.drawable.bg_blood_pressure_level_high));
                } else {
                    holder.levelTextView.setBackground(context.getResources().getDrawable(R.drawable.bg_blood_pressure_level_high));
                }
            } else if (((data.getSystolic() >= 140) || (data.getDiastolic() >= 90)) && (data.getSystolic() <= 159) && (data.getDiastolic() <= 99)) {
                holder.levelTextView.setText(context.getString(R.string.caption_health_blood_pressure_level_very_high));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.levelTextView.setBackground(context.getDrawable(R.drawable.bg_blood_pressure_level_very_high));
                } else {
                    holder.levelTextView.setBackground(context.getResources().getDrawable(R.drawable.bg_blood_pressure_level_very_high));
                }
            } else {
                holder.levelTextView.setText(context.getString(R.string.caption_health_blood_pressure_level_danger));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.levelTextView.setBackground(context.getDrawable(R.drawable.bg_blood_pressure_level_danger));
                } else {
                    holder.levelTextView.setBackground(context.getResources().getDrawable(R.drawable.bg_blood_pressure_level_danger));
                }
            }
        } else if (viewHolder instanceof DsmnLoadingViewHolder) {
            DsmnLoadingViewHolder holder = (DsmnLoadingViewHolder)viewHolder;
            // The loading image must be an AnimationDrawable or the cast throws. Starting it on
            // each bind restarts the animation on recycled rows.
            AnimationDrawable animation = (AnimationDrawable)holder.loadingImageView.getDrawable();
            animation.start();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry selects the loading row type, and any other entry selects a reading row.
        return dataList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setOnLoadMoreListener(DsmnElderHealthBloodPressureListener listener) {
        this.onLoadMoreListener = listener;
    }

    /**
     * The host calls this after a requested page is added. It clears both flags so reaching the
     * end can trigger the next request.
     */
    public void setLoaded() {
        isLoading = false;
        needLoadMore = false;
    }
}
