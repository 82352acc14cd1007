/*
 * Shows a stroke-check history, one row per result, giving the local measured time and the action
 * of the result's first detail. Paging works as in the pulse list. A null entry becomes an
 * animated loading row, onScrolled flags the bottom, and the idle scroll state then fires
 * onLoadMoreElderHealthStrokeResult. setLoaded must be called afterwards to allow the next page.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnElderHealthStrokeListViewHolder;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnLoadingViewHolder;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderStrokeResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DsmnElderHealthStrokeListAdapter extends RecyclerView.Adapter {

    private Context context;
    private String elderUserId = "";
    private List<DsmnElderStrokeResult> dataList = null;
    private RecyclerView recyclerView;
    /**
     * Guards against overlapping load requests until setLoaded clears it.
     */
    private boolean isLoading;
    /**
     * Records that the last real row came into view; the request is deferred until scrolling
     * stops.
     */
    private boolean needLoadMore;
    private DsmnElderHealthStrokeListener onLoadMoreListener;
    private int totalItemCount;
    private int lastVisibleItem;

    private static int VIEW_TYPE_LOADING = 1;
    private static int VIEW_TYPE_ITEM = 0;

    public DsmnElderHealthStrokeListAdapter(Context context,
                                            String elderUserId,
                                            List<DsmnElderStrokeResult> dataList,
                                            RecyclerView recyclerView) {
        this.context = context;
        this.elderUserId = elderUserId;
        this.dataList = dataList;
        this.recyclerView = recyclerView;
        this.needLoadMore = false;
        this.isLoading = false;

        // Assumes a LinearLayoutManager is already attached; it is captured once and reused on
        // every scroll event.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only on the transition to idle while the bottom flag is set, so each stop
                // at the bottom yields at most one request.
                if ( newState == RecyclerView.SCROLL_STATE_IDLE && needLoadMore ) {
                    if (!isLoading) {
                        if (onLoadMoreListener != null) {
                            isLoading = true;
                            onLoadMoreListener.onLoadMoreElderHealthStrokeResult();
                        } else {
                            // No listener registered: the flag is dropped so it can be
                            // re-evaluated on later scrolls.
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
                if (!isLoading && !needLoadMore) {
                    // The non-null test on the last entry stops a trailing loading placeholder
                    // from re-triggering a load while one is pending.
                    if ( lastVisibleItem >= 0 && lastVisibleItem == totalItemCount - 1 && dataList.get(lastVisibleItem) != null) {
                        Logger.d("total=" + totalItemCount + ", last=" + lastVisibleItem + ", need more data.");
                        needLoadMore = true;
                    }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if ( viewType == VIEW_TYPE_ITEM ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_elder_health_stroke, parent, false);
            return new DsmnElderHealthStrokeListViewHolder(view);
        } else if ( viewType == VIEW_TYPE_LOADING ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loading, parent, false);
            return new DsmnLoadingViewHolder(view);
        }
        // Any view type other than the two constants yields no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if ( holder instanceof DsmnElderHealthStrokeListViewHolder ) {
            Logger.d("position=" + position);
            DsmnElderStrokeResult dataObj = dataList.get(position);
            DsmnElderHealthStrokeListViewHolder viewHolder = (DsmnElderHealthStrokeListViewHolder) holder;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.notification_datetime_format), Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getDefault());

            // Parses the server's UTC timestamp; the zone is set explicitly because the quoted 'Z'
            // is just a literal.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date convertedMeasuredDt = utcFormat.parse(dataObj.getMeasuredDt());
                viewHolder.measuredDtText.setText(simpleDateFormat.format(convertedMeasuredDt));
            } catch (ParseException e) {
                // A parse failure blanks only the time text; the action line is still filled in.
                viewHolder.measuredDtText.setText("");
            }

            // Action of the first detail result
            String urgencyLevel = dataObj.getResultList().get(0).getAction();
            // Result list must be non-empty, or get(0) throws. The action is prefixed with the
            // caption, e.g. action "A" becomes "<caption>: A".
            urgencyLevel = context.getString(R.string.caption_stroke_action) + ": " + urgencyLevel;
            viewHolder.urgencyLevelText.setText(urgencyLevel);

        } else if ( holder instanceof DsmnLoadingViewHolder ) {
            ((AnimationDrawable) ((DsmnLoadingViewHolder) holder).loadingImageView.getDrawable()).start();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are the caller's loading placeholders and get the loading layout.
        return dataList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setOnLoadMoreListener(DsmnElderHealthStrokeListener listener) {
        this.onLoadMoreListener = listener;
    }

    /**
     * Resets both flags; without this call isLoading stays true and paging stops.
     */
    public void setLoaded() {
        this.isLoading = false;
        this.needLoadMore = false;
    }
}
