package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.viewholder.DsmnMainTabAlertListViewHolder;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderNotification;
import com.gartenex.dinsowmini.lib.push.IAlertablePush;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushSender;
import com.gartenex.dinsowmini.lib.push.PushUtils;
import com.gartenex.dinsowmini.transformation.CircleTransformation;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds elder notification rows: elder name, body text, send time, unread badge and a circular
 * profile image.
 */
public class DsmnMainTabAlertListAdapter extends RecyclerView.Adapter<DsmnMainTabAlertListViewHolder> {
    private static final String CLASSNAME = "DsmnMainTabAlertListAdapter";

    private Context context;
    private List<DsmnElderNotification> notificationList;
    private int imageWidth;
    private int imageHeight;

    public DsmnMainTabAlertListAdapter(Context context, List<DsmnElderNotification> notificationList) {
        this.context = context;
        this.notificationList = notificationList;
        this.imageWidth = context.getResources().getDimensionPixelSize(R.dimen.profile_image_normal_width);
        this.imageHeight = this.context.getResources().getDimensionPixelSize(R.dimen.profile_image_normal_width);
    }

    @Override
    public DsmnMainTabAlertListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.row_elder_last_notification, viewGroup, false);
        DsmnMainTabAlertListViewHolder vh = new DsmnMainTabAlertListViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(DsmnMainTabAlertListViewHolder viewHolder, int i) {
        DsmnElderNotification data = notificationList.get(i);

        viewHolder.elderNameTextView.setText(data.getElderUserName());

        String notificationBodyStr = "";

        // On first bind, the push object is built from the stored sender fields and the detail
        // JSON, then cached on the data item so later binds skip parsing. If the JSON is malformed
        // or no object is created, the body stays empty and the build is tried again on every
        // bind.
        if (data.getPushObj() == null) {
            PushSender sender = new PushSender();
            sender.setAppType(data.getSenderAppType());
            sender.setDeviceType(data.getSenderDeviceType());
            sender.setUserId(data.getSenderUserId());
            sender.setUserName(data.getSenderUserName());
            sender.setUserType(data.getSenderUserType());
            sender.setSendDt(data.getSendDt());
            try {
                JSONObject jdetail = new JSONObject(data.getNotificationDetail());
                Push pushObj = PushUtils.createPushObject(data.getNotificationType(), sender, jdetail, data.getNotificationId(), "", data.getElderUserId(), "");
                if (pushObj != null) {
                    data.setPushObj(pushObj);

                    // Only IAlertablePush types supply body text; any other type shows an empty
                    // body.
                    if (pushObj instanceof IAlertablePush) {
                        notificationBodyStr = ((IAlertablePush) pushObj).getNotificationBodyText(context);
                    }
                }
            } catch (JSONException je) {
                Logger.e(CLASSNAME, "onBindViewHolder", "create json object from detail string fail. detail: " + data.getNotificationDetail(), je);
            }
        } else {
            if (data.getPushObj() instanceof IAlertablePush) {
                notificationBodyStr = ((IAlertablePush) data.getPushObj()).getNotificationBodyText(context);
            }
        }

        viewHolder.notificationTypeNameTextView.setText(notificationBodyStr);

        SimpleDateFormat dateFormat1 = new SimpleDateFormat(context.getString(R.string.notification_datetime_format), Locale.getDefault());
        dateFormat1.setTimeZone(TimeZone.getDefault());

        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Second UTC parser, for send times that carry a numeric offset such as "+0700" instead of
        // a literal 'Z'.
        SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        dateFormat3.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The send time is tried as epoch milliseconds, then as a 'Z' string, then as a
        // numeric-offset string, and the first that parses wins. Zero or negative milliseconds, or
        // a total parse failure, leave the date text unchanged. Only the last failure is logged.
        try {
            long longDate = Long.parseLong(data.getSendDt());
            if (longDate > 0) {
                viewHolder.notificationDtTextView.setText(dateFormat1.format(new Date(Long.parseLong(data.getSendDt()))));
            }
        } catch (NumberFormatException nfe) {
            try {
                Date utcDt = dateFormat2.parse(data.getSendDt());
                viewHolder.notificationDtTextView.setText(dateFormat1.format(utcDt));
            } catch (ParseException pe) {
                try {
                    Date utcDt = dateFormat3.parse(data.getSendDt());
                    viewHolder.notificationDtTextView.setText(dateFormat1.format(utcDt));
                } catch (ParseException pe1) {
                    Logger.e(CLASSNAME, "onBindViewHolder", "parse notification send dt fail.", pe1);
                }
            }

        }

        // The badge is capped, so 1000 unread shows "999+". Zero or fewer clears the text and
        // hides the whole panel.
        if (data.getTotalUnread() > 0) {
            if (data.getTotalUnread() > 999) {
                viewHolder.totalUnreadTextView.setText("999+");
            } else {
                viewHolder.totalUnreadTextView.setText(String.format(Locale.getDefault(), "%d", data.getTotalUnread()));
            }

            viewHolder.statusPanel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.totalUnreadTextView.setText("");
            viewHolder.statusPanel.setVisibility(View.GONE);
        }

        // The cached image lives in the elder's local directory under the profile path's file
        // name, passed through getFileNameNoExt. Without a path or file, the gray placeholder is
        // shown instead.
        if (data.getElderProfileImagePath() != null && data.getElderProfileImagePath().length() > 0) {
            String filePathStr = DsmnUtility.getLocalElderDirPath(context, data.getElderUserId()) +
                    File.separator +
                    DsmnUtility.getFileNameNoExt(data.getElderProfileImagePath());
            File image = new File(filePathStr);
            if (image.exists()) {
                // Picasso's cache for this file is cleared once per change, then the flag is
                // reset. Without this, a replaced file at the same path would keep showing the old
                // cached bitmap.
                if (data.isElderImageChanged()) {
                    data.setElderImageChanged(false);
                    Picasso.get().invalidate(image);
                }

                // The circle radius is half the target width, so the image fills the resized
                // square.
                Picasso.get().load(image)
                        .resize(imageWidth, imageHeight)
                        .transform(new CircleTransformation(imageWidth / 2, 0))
                        .into(viewHolder.elderProfileImageView);
            } else {
                Picasso.get().load(R.drawable.ic_no_profile_gray_768x768)
                        .resize(imageWidth, imageHeight)
                        .transform(new CircleTransformation(imageWidth / 2, 0))
                        .into(viewHolder.elderProfileImageView);

            }
        } else {
            Picasso.get().load(R.drawable.ic_no_profile_gray_768x768)
                    .resize(imageWidth, imageHeight)
                    .transform(new CircleTransformation(imageWidth / 2, 0))
                    .into(viewHolder.elderProfileImageView);
        }
    }

    @Override
    public int getItemCount() {
        return this.notificationList.size();
    }
}
