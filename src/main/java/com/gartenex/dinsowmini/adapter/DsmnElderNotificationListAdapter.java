package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnElderTabTimelineListViewHolder;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderNotification;
import com.gartenex.dinsowmini.lib.push.IAlertablePush;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushSender;
import com.gartenex.dinsowmini.lib.push.PushUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds elder notifications into timeline rows. The list is kept by reference, not copied, so
 * changes to it show after the adapter is notified.
 */
public class DsmnElderNotificationListAdapter extends RecyclerView.Adapter<DsmnElderTabTimelineListViewHolder> {

    private static final String CLASSNAME = "DsmnElderNotificationListAdapter";

    private Context context = null;
    private List<DsmnElderNotification> notificationList = null;
    private DsmnElderNotificationListAdapterListener listener = null;

    public DsmnElderNotificationListAdapter(Context context, List<DsmnElderNotification> notificationList,
                                            DsmnElderNotificationListAdapterListener listener) {
        this.context = context;
        this.notificationList = notificationList;
        this.listener = listener;
    }

    @Override
    public DsmnElderTabTimelineListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(this.context)
                .inflate(R.layout.row_elder_notification, parent, false);

        DsmnElderTabTimelineListViewHolder vh = new DsmnElderTabTimelineListViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(DsmnElderTabTimelineListViewHolder holder, int position) {

        // Built on every bind. The display pattern comes from a string resource, and output uses
        // the device time zone.
        SimpleDateFormat sdfDateTime = new SimpleDateFormat(context.getString(R.string.notification_datetime_format),
                Locale.getDefault());
        sdfDateTime.setTimeZone(TimeZone.getDefault());

        // format date string to datetime.
        SimpleDateFormat sdfDateSendDt1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The trailing Z is a quoted literal in this pattern, so this zone setting is what makes
        // the parsed time UTC.
        sdfDateSendDt1.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Accepts a numeric offset such as +0800 where the first pattern needs a literal Z. It is
        // tried only after the first fails.
        SimpleDateFormat sdfDateSendDt2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        sdfDateSendDt2.setTimeZone(TimeZone.getTimeZone("UTC"));

        DsmnElderNotification notification = notificationList.get(position);
        notification.getNotificationType();

        // The Push object is built once from the stored detail JSON and cached on the
        // notification, so later binds of the same item skip parsing.
        if (notification.getPushObj() == null) {

            PushSender pushSender = new PushSender();
            pushSender.setAppType(notification.getSenderAppType());
            pushSender.setDeviceType(notification.getSenderDeviceType());
            pushSender.setUserId(notification.getSenderUserId());
            pushSender.setUserName(notification.getSenderUserName());
            pushSender.setUserType(notification.getSenderUserType());
            pushSender.setSendDt(notification.getSendDt());

            try {
                JSONObject pushDetailObj = new JSONObject(notification.getNotificationDetail());
                Push pushObj = PushUtils.createPushObject(notification.getNotificationType(), pushSender,
                        pushDetailObj, notification.getNotificationId(), "", notification.getElderUserId(), "");
                if (pushObj != null) {
                    notification.setPushObj(pushObj);
                    if (pushObj instanceof IAlertablePush) {
                        IAlertablePush alertablePush = (IAlertablePush)pushObj;
                        notification.setNotificationTypeName(alertablePush.getNotificationBodyText(context));
                    }
                }
            }
            catch (JSONException e) {
                // The push object stays null, so parsing is tried again on the next bind of this
                // item.
                Logger.e(CLASSNAME, "onBindViewHolder",
                        "create json object from detail string fail. detail: " + notification.getNotificationDetail(), e);
            }
        }
        else {
            // A cached push whose type name is still empty gets it filled from the alertable body
            // text.
            if (notification.getNotificationTypeName().isEmpty()
                && (notification.getPushObj() instanceof IAlertablePush)) {
                IAlertablePush alertablePush = (IAlertablePush)notification.getPushObj();
                notification.setNotificationTypeName(alertablePush.getNotificationBodyText(context));
            }
        }

        holder.notificationNameText.setText(notification.getNotificationTypeName());

        // send time is either epoch milliseconds or an ISO 8601 string.
        try {
            long sendDt = Long.parseLong(notification.getSendDt());
            // Zero or negative values leave the date text as set by an earlier bind.
            if (sendDt > 0) {
                Date d = new Date(Long.parseLong(notification.getSendDt()));
                holder.notificationDtText.setText(sdfDateTime.format(d));
            }
        }
        catch (NumberFormatException e) {
            // Non-numeric values are tried first with a literal Z, then with a numeric offset. If
            // both fail, the text is left as is and the failure is logged.
            try {
                Date d = sdfDateSendDt1.parse(notification.getSendDt());
                holder.notificationDtText.setText(sdfDateTime.format(d));
            }
            catch (ParseException e0) {
                try {
                    Date d = sdfDateSendDt2.parse(notification.getSendDt());
                    holder.notificationDtText.setText(sdfDateTime.format(d));
                }
                catch (ParseException e1) {
                    Logger.e(CLASSNAME, "onBindViewHolder", "parse notification send dt fail.", e0);
                }
            }
        }

        // read notifications show first reader and read time; unread ones hide them.
        if (notification.getNotificationStatus() == 1) {

            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.firstReaderNameText.setVisibility(View.VISIBLE);
            holder.firstReadDtText.setVisibility(View.VISIBLE);

            holder.firstReaderNameText.setText(notification.getFirstReaderUserName());

            try {
                long readDt = Long.parseLong(notification.getFirstReadDt());
                if (readDt > 0) {
                    Date d = new Date(Long.parseLong(notification.getFirstReadDt()));
                    holder.firstReadDtText.setText(sdfDateTime.format(d));
                }
            }
            catch (NumberFormatException e) {
                try {
                    Date d = sdfDateSendDt1.parse(notification.getFirstReadDt());
                    holder.firstReadDtText.setText(sdfDateTime.format(d));
                } catch (ParseException e0) {
                    try {
                        Date d = sdfDateSendDt2.parse(notification.getFirstReadDt());
                        holder.firstReadDtText.setText(sdfDateTime.format(d));
                    } catch (ParseException e1) {
                        Logger.e(CLASSNAME, "onBindViewHolder", "parse notification read dt fail.", e1);
                    }
                }
            }
        }
        else {
            // getColor with a theme argument exists from API 23; older versions use the
            // single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.notification_unread_bgcolor, null));
            }
            else {
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.notification_unread_bgcolor));
            }

            // Cleared as well as hidden, because a recycled holder may still show a read row's
            // values.
            holder.firstReaderNameText.setText("");
            holder.firstReadDtText.setText("");
            holder.firstReaderNameText.setVisibility(View.GONE);
            holder.firstReadDtText.setVisibility(View.GONE);
        }

        // if there is no unread message, display empty string instead of 999+ or other number.
        if (notification.getTotalUnread() > 0) {
            // Counts are capped in the label, e.g. 1500 shows 999+ and 42 shows 42.
            if (notification.getTotalUnread() > 999) {
                holder.totalUnreadText.setText("999+");
            }
            else {
                holder.totalUnreadText.setText(Integer.toString(notification.getTotalUnread()));
            }
            holder.statusPanel.setVisibility(View.VISIBLE);
        }
        else {
            holder.totalUnreadText.setText("");
            holder.statusPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

}
