/*
 * Fills a list of reminder rows: each row shows the reminder time in the localized notification
 * format, a repeat caption, an importance marker and an on/off switch. Rows are recycled through a
 * holder kept in the row view's tag. Each child view carries its current position as a tag, and
 * the click, long-click and switch handlers read that tag to tell the listener which reminder is
 * meant. The switch can only be used after setOwnerOfElder(true), and touches on it are swallowed
 * while the shared DataSavingState reports saving. Turning a switch on works out the next UTC
 * occurrence of the reminder time and passes it on.
 */
package com.gartenex.dinsowmini.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.data.DataSavingState;
import com.gartenex.dinsowmini.core.data.DsmnGeneralReminder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DsmnGeneralReminderListAdapter extends BaseAdapter {
    private Context context;
    private DsmnGeneralReminderListAdapterListener listener;
    /**
     * The caller's list is kept by reference, and getCount and getItem read it on each call.
     */
    private List<DsmnGeneralReminder> reminderList;
    /**
     * Shared with the caller; only its isSaving() is read, to block switch touches during a save.
     */
    private DataSavingState dataSavingState;
    /**
     * Defaults to false, so switches stay disabled until setOwnerOfElder(true). The value is read
     * on each getView, so a change shows once rows are drawn again.
     */
    private boolean ownerOfElder = false;

    public DsmnGeneralReminderListAdapter(Context context, List<DsmnGeneralReminder> reminderList, DsmnGeneralReminderListAdapterListener listener,
                                          DataSavingState dataSavingState) {
        this.context = context;
        this.reminderList = reminderList;
        this.listener = listener;
        this.dataSavingState = dataSavingState;
    }

    @Override
    public int getCount() {
        return reminderList.size();
    }

    @Override
    public Object getItem(int position) {
        return reminderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        DsmnGeneralReminderListViewHolder viewHolder;

        // Only a fresh row pays for inflation and findViewById; the holder is stored in the row's
        // tag so that recycled rows can reuse the looked-up views.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_elder_general_reminder, parent, false);
            viewHolder = new DsmnGeneralReminderListViewHolder();
            viewHolder.timeText = (TextView) v.findViewById(R.id.row_general_reminder_time_text);
            viewHolder.nameText = (TextView) v.findViewById(R.id.row_general_reminder_name_text);
            viewHolder.repeatText = (TextView) v.findViewById(R.id.row_general_reminder_repeat_text);
            viewHolder.reminderSwitch = (Switch) v.findViewById(R.id.row_general_reminder_switch);
            viewHolder.importanceImage = (ImageView) v.findViewById(R.id.row_general_reminder_importance_image);
            // Position tags are set in both branches because a recycled row may now show a
            // different position, and every handler below reads the position from these tags.
            viewHolder.timeText.setTag(position);
            viewHolder.nameText.setTag(position);
            viewHolder.repeatText.setTag(position);
            viewHolder.reminderSwitch.setTag(position);
            viewHolder.importanceImage.setTag(position);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (DsmnGeneralReminderListViewHolder) v.getTag();
            viewHolder.timeText.setTag(position);
            viewHolder.nameText.setTag(position);
            viewHolder.repeatText.setTag(position);
            viewHolder.reminderSwitch.setTag(position);
            viewHolder.importanceImage.setTag(position);
        }

        DsmnGeneralReminder data = (DsmnGeneralReminder)getItem(position);

        // Display format taken from a string resource, used in the device time zone.
        SimpleDateFormat dateFormat1 = new SimpleDateFormat(context.getString(R.string.notification_time_format), Locale.getDefault());
        dateFormat1.setTimeZone(TimeZone.getDefault());

        // Matches full UTC timestamps with a literal Z. Locale.US keeps the digits and separators
        // fixed whatever the device language is.
        SimpleDateFormat dateFormat4 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat4.setTimeZone(TimeZone.getTimeZone("UTC"));

        // No zone is set, so the default zone applies: "08:30" parses as 08:30 local time on the
        // epoch day, and dateFormat1 formats it back in that same zone.
        SimpleDateFormat dateFormat5 = new SimpleDateFormat("HH:mm", Locale.getDefault());

        try {
            // A five-character value is taken as "HH:mm", for example "08:30", and anything else
            // as a UTC timestamp. A value that fits neither leaves the time text unchanged.
            if (data.getReminderTime().length() == 5) {
                Date reminderTime = dateFormat5.parse(data.getReminderTime());
                viewHolder.timeText.setText(dateFormat1.format(reminderTime));
            } else {
                Date reminderTime = dateFormat4.parse(data.getReminderTime());
                viewHolder.timeText.setText(dateFormat1.format(reminderTime));
            }
        } catch(ParseException pe) {
        }

        viewHolder.nameText.setText(data.getReminderText());

        String repeatCaption = "";

        // The repeat object holds seven per-day flags, where 1 means set; if any flag is 1 the
        // reminder is treated as repeating.
        if (data.getRepeat().getSun() == 1 ||
                data.getRepeat().getMon() == 1 ||
                data.getRepeat().getTue() == 1 ||
                data.getRepeat().getWed() == 1 ||
                data.getRepeat().getThu() == 1 ||
                data.getRepeat().getFri() == 1 ||
                data.getRepeat().getSat() == 1) {
            // When all seven days are set, the single every-day caption replaces the list of days.
            if (data.getRepeat().getSun() == 1 &&
                    data.getRepeat().getMon() == 1 &&
                    data.getRepeat().getTue() == 1 &&
                    data.getRepeat().getWed() == 1 &&
                    data.getRepeat().getThu() == 1 &&
                    data.getRepeat().getFri() == 1 &&
                    data.getRepeat().getSat() == 1) {
                repeatCaption = context.getString(R.string.caption_everyday);
            } else {
                // Set days are appended in order from Sunday to Saturday, with ", " only before
                // the second and later entries. With Monday and Wednesday set, the result is the
                // Monday caption, a comma, then the Wednesday caption.
                if (data.getRepeat().getSun() == 1) {
                    repeatCaption = context.getString(R.string.caption_day_sunday);
                }

                if (data.getRepeat().getMon() == 1) {
                    if (repeatCaption.length() > 0) {
                        repeatCaption += ", ";
                    }

                    repeatCaption +=  context.getString(R.string.caption_day_monday);
                }

                if (data.getRepeat().getTue() == 1) {
                    if (repeatCaption.length() > 0) {
                        repeatCaption += ", ";
                    }

                    repeatCaption +=  context.getString(R.string.caption_day_tuesday);
                }

                if (data.getRepeat().getWed() == 1) {
                    if (repeatCaption.length() > 0) {
                        repeatCaption += ", ";
                    }

                    repeatCaption +=  context.getString(R.string.caption_day_wednesday);
                }

                if (data.getRepeat().getThu() == 1) {
                    if (repeatCaption.length() > 0) {
                        repeatCaption += ", ";
                    }

                    repeatCaption +=  context.getString(R.string.caption_day_thursday);
                }

                if (data.getRepeat().getFri() == 1) {
                    if (repeatCaption.length() > 0) {
                        repeatCaption += ", ";
                    }

                    repeatCaption +=  context.getString(R.string.caption_day_friday);
                }

                if (data.getRepeat().getSat() == 1) {
                    if (repeatCaption.length() > 0) {
                        repeatCaption += ", ";
                    }

                    repeatCaption +=  context.getString(R.string.caption_day_saturday);
                }
            }
        } else {
            // The local date and time string below is parsed in the device zone, so the offset in
            // force on the reminder's own date is applied.
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            dateFormat2.setTimeZone(TimeZone.getDefault());
            Date now = new Date();
            // Only enabled one-off reminders get a caption; a disabled one keeps the empty string.
            if (data.getIsEnabled() == 1) {
                Date nowTime = Calendar.getInstance(TimeZone.getDefault()).getTime();

                try {
                    // The UTC reminder date is turned into a local calendar date and joined with
                    // the "HH:mm" time, giving a string like "yyyy-MM-ddT08:30:00.000". A
                    // reminder time that is not "HH:mm" fails to parse and leaves the caption
                    // empty.
                    Date reminderDate = dateFormat4.parse(data.getReminderDt());
                    SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    dateFormat1.setTimeZone(TimeZone.getDefault());
                    String reminderDateTimeString = dateFormat3.format(reminderDate) + "T";
                    reminderDateTimeString += data.getReminderTime();
                    reminderDateTimeString += ":00.000";
                    Date reminderDateTime = dateFormat2.parse(reminderDateTimeString);

                    // A reminder at or after the current moment is labelled today if its local
                    // calendar date matches today's, and tomorrow otherwise. A reminder already
                    // past keeps the empty caption.
                    if( now.compareTo( reminderDateTime ) <= 0 ) {
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTime(reminderDateTime);
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTime(now);

                        int date1 = calendar1.get(Calendar.DATE);
                        int month1 = calendar1.get(Calendar.MONTH);
                        int year1 = calendar1.get(Calendar.YEAR);

                        int date2 = calendar2.get(Calendar.DATE);
                        int month2 = calendar2.get(Calendar.MONTH);
                        int year2 = calendar2.get(Calendar.YEAR);

                        if ((year2 == year1) && (month2 == month1) && (date2 == date1)) {
                            repeatCaption = context.getString(R.string.caption_today);
                        } else {
                            repeatCaption = context.getString(R.string.caption_tomorrow);
                        }
                    }
                } catch(ParseException pe) {
                }
            }
        }

        viewHolder.repeatText.setText(repeatCaption);

        // The switch reflects isEnabled == 1 only. The reused row's listener is cleared first, so
        // that setting the state reports no change for the row's earlier reminder.
        viewHolder.reminderSwitch.setOnCheckedChangeListener(null);
        viewHolder.reminderSwitch.setChecked(data.getIsEnabled() == 1);

        // For owners the switch is enabled and wired up. Otherwise it is disabled, and the change
        // listener stays null from the clearing above.
        if(ownerOfElder) {
            viewHolder.reminderSwitch.setEnabled(true);
            // Returning true consumes the touch, so the switch cannot be toggled while saving;
            // returning false lets the switch handle it normally.
            viewHolder.reminderSwitch.setOnTouchListener((v1, event) -> {
                        if(dataSavingState.isSaving())
                            return true;
                        else
                            return false;
                    }
            );
            viewHolder.reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(listener != null) {
                        // The position comes from the tag set in this getView.
                        int tag = Integer.parseInt(buttonView.getTag().toString());
                        String reminderDateUtcString = "";
                        boolean utcFormatSuccess = false;

                        // A time is computed only when the switch is turned on. Turning it off
                        // always reports utcFormatSuccess false and an empty time.
                        if(isChecked) {
                            DsmnGeneralReminder data = reminderList.get(tag);
                            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            Date dtNow = now.getTime();

                            // Next occurrence of the reminder time in UTC: today if still ahead, otherwise tomorrow
                            try {
                                // The stored time is parsed with the full UTC pattern, so a plain
                                // "HH:mm" value throws here. In that case the listener gets false
                                // and an empty string.
                                Date reminderDate = dateFormat4.parse(data.getReminderTime());
                                Calendar reminderDateCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                reminderDateCal.setTime(reminderDate);

                                // The parsed time of day is kept and only the date is replaced. If
                                // the reminder's hour is earlier than the current UTC hour, it is
                                // moved to tomorrow. For example, 07:15 with now at 09:40 UTC
                                // becomes tomorrow's date at 07:15.
                                if(reminderDateCal.get(Calendar.HOUR_OF_DAY) < now.get(Calendar.HOUR_OF_DAY)) {
                                    reminderDateCal.set(Calendar.YEAR, now.get(Calendar.YEAR));
                                    reminderDateCal.set(Calendar.MONTH, now.get(Calendar.MONTH));
                                    reminderDateCal.set(Calendar.DATE, now.get(Calendar.DATE));
                                    // Calendar.add rolls over month and year ends, so the last day
                                    // of a month becomes the first of the next.
                                    reminderDateCal.add(Calendar.DATE, 1);
                                    reminderDateUtcString = dateFormat4.format(reminderDateCal.getTime());
                                } else if(reminderDateCal.get(Calendar.HOUR_OF_DAY) == now.get(Calendar.HOUR_OF_DAY)) {
                                    // Within the same hour, an equal or earlier minute counts as
                                    // passed: 09:40 with now at 09:40 goes to tomorrow, while
                                    // 09:45 stays today.
                                    if(reminderDateCal.get(Calendar.MINUTE) <= now.get(Calendar.MINUTE)) {
                                        reminderDateCal.set(Calendar.YEAR, now.get(Calendar.YEAR));
                                        reminderDateCal.set(Calendar.MONTH, now.get(Calendar.MONTH));
                                        reminderDateCal.set(Calendar.DATE, now.get(Calendar.DATE));
                                        reminderDateCal.add(Calendar.DATE, 1);
                                        reminderDateUtcString = dateFormat4.format(reminderDateCal.getTime());
                                    } else {
                                        reminderDateCal.set(Calendar.YEAR, now.get(Calendar.YEAR));
                                        reminderDateCal.set(Calendar.MONTH, now.get(Calendar.MONTH));
                                        reminderDateCal.set(Calendar.DATE, now.get(Calendar.DATE));
                                        reminderDateUtcString = dateFormat4.format(reminderDateCal.getTime());
                                    }
                                } else if(reminderDateCal.get(Calendar.HOUR_OF_DAY) > now.get(Calendar.HOUR_OF_DAY)) {
                                    reminderDateCal.set(Calendar.YEAR, now.get(Calendar.YEAR));
                                    reminderDateCal.set(Calendar.MONTH, now.get(Calendar.MONTH));
                                    reminderDateCal.set(Calendar.DATE, now.get(Calendar.DATE));
                                    reminderDateUtcString = dateFormat4.format(reminderDateCal.getTime());
                                }
                                // Reached only when the parse did not throw, so a true value means
                                // reminderDateUtcString was filled by one of the branches above.
                                utcFormatSuccess = true;
                            } catch(ParseException pe) {
                            }
                        }
                        listener.onGeneralReminderSwitchChecked(tag, isChecked, utcFormatSuccess, isChecked ? reminderDateUtcString : "");
                    }
                }
            });
        }  else {
            viewHolder.reminderSwitch.setEnabled(false);
        }

        // Only a flag of exactly 1 shows the marker; GONE removes it from the layout so it takes
        // no space.
        if (data.getIsImportance() == 1) {
            viewHolder.importanceImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.importanceImage.setVisibility(View.GONE);
        }


        // The three text views share one tap action, and each handler resolves the position from
        // its own view's tag.
        viewHolder.timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int position = Integer.parseInt(v.getTag().toString());
                    listener.onGeneralReminderSelected(position);
                }
            }
        });

        viewHolder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int position = Integer.parseInt(v.getTag().toString());
                    listener.onGeneralReminderSelected(position);
                }
            }
        });

        viewHolder.repeatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int position = Integer.parseInt(v.getTag().toString());
                    listener.onGeneralReminderSelected(position);
                }
            }
        });

        viewHolder.timeText.setLongClickable(true);
        viewHolder.nameText.setLongClickable(true);
        viewHolder.repeatText.setLongClickable(true);

        // Returning true marks the long press as handled, so Android does not also deliver a click
        // when the press is released.
        viewHolder.timeText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    int position = Integer.parseInt(v.getTag().toString());
                    listener.onGeneralReminderLongClicked(position);
                }

                return true;
            }
        });

        viewHolder.nameText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    int position = Integer.parseInt(v.getTag().toString());
                    listener.onGeneralReminderLongClicked(position);
                }

                return true;
            }
        });

        viewHolder.repeatText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    int position = Integer.parseInt(v.getTag().toString());
                    listener.onGeneralReminderLongClicked(position);
                }

                return true;
            }
        });

        return v;
    }

    public boolean isOwnerOfElder() {
        return ownerOfElder;
    }

    public void setOwnerOfElder(boolean ownerOfElder) {
        this.ownerOfElder = ownerOfElder;
    }

    /**
     * Caches the row's child views so that recycled rows skip the lookups.
     */
    private static class DsmnGeneralReminderListViewHolder {
        public TextView timeText;
        public TextView nameText;
        public TextView repeatText;
        public Switch reminderSwitch;
        public ImageView importanceImage;
    }
}
