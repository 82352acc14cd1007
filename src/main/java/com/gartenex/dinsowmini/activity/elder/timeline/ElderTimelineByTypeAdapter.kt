/*
 * Shows a list of an elder's notifications, one row per notification, with body text, send time
 * and first-read details. Lists go through submitList into an AsyncListDiffer, which diffs them
 * off the main thread and updates this adapter. Each row is bound by the inner view holder. On
 * first bind, the holder builds a push object from the notification's sender fields and JSON
 * detail. It caches that object and its body text back onto the notification, so later binds skip
 * the parsing.
 */
package com.gartenex.dinsowmini.activity.elder.timeline

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.data.DsmnElderNotification
import com.gartenex.dinsowmini.core.util.DateTimeUtils
import com.gartenex.dinsowmini.lib.push.IAlertablePush
import com.gartenex.dinsowmini.lib.push.PushSender
import com.gartenex.dinsowmini.lib.push.PushUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * localDateTimeFormat formats only the first-read time. The send time uses the
 * notification_datetime_format string resource instead.
 */
class ElderTimelineByTypeAdapter(private val context: Context, private val notificationTypeName: String, private val localDateTimeFormat: String) : RecyclerView.Adapter<ElderTimelineByTypeAdapter.ElderTimelineByTypeViewHolder>() {
    private val differCallback = object : DiffUtil.ItemCallback<DsmnElderNotification>() {
        override fun areItemsTheSame(oldItem: DsmnElderNotification, newItem: DsmnElderNotification): Boolean {
            // Besides the ids and type, this also compares detail, status and read fields. So a
            // notification whose status changes from unread to read is reported as a different
            // item, not as the same item with changed contents.
            return oldItem.elderUserId.equals(newItem.elderUserId) &&
                    oldItem.notificationId.equals(newItem.notificationId) &&
                    oldItem.notificationType == newItem.notificationType &&
                    oldItem.notificationDetail.equals(newItem.notificationDetail) &&
                    oldItem.notificationStatus == newItem.notificationStatus &&
                    oldItem.firstReadDt.equals(newItem.firstReadDt) &&
                    oldItem.firstReaderUserId.equals(newItem.firstReaderUserId)
        }

        // Relies on DsmnElderNotification's own equals.
        override fun areContentsTheSame(oldItem: DsmnElderNotification, newItem: DsmnElderNotification): Boolean {
            return oldItem == newItem
        }
    }
    /**
     * The differ owns the displayed list. All position lookups and the item count read its
     * currentList, never the list that was passed in.
     */
    private val differ = AsyncListDiffer<DsmnElderNotification>(this, differCallback)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ElderTimelineByTypeViewHolder {
        val layoutInflater = LayoutInflater.from(context)

        return ElderTimelineByTypeViewHolder(layoutInflater, parent)
    }

    override fun onBindViewHolder(holder: ElderTimelineByTypeViewHolder, position: Int) {
        val data = differ.currentList[position]

        holder.bind(context, data, localDateTimeFormat)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    /**
     * Returns null instead of throwing when the position is past the end. For example, with 3
     * items, position 3 gives null.
     */
    fun getItem(position: Int): DsmnElderNotification? {
        return if (position >= differ.currentList.size) null else differ.currentList[position]
    }

    fun submitList(newList: List<DsmnElderNotification>) {
        // AsyncListDiffer ignores a submission that is the same list instance it already holds.
        // Copying means a caller that mutates and resubmits one list still gets a diff.
        val tmpList = mutableListOf<DsmnElderNotification>()
        tmpList.addAll(newList)
        differ.submitList(tmpList)
    }

    /**
     * Reflects the last list whose diff has been applied. A list still being diffed in the
     * background is not included.
     */
    fun getCurrentList(): MutableList<DsmnElderNotification> {
        return differ.currentList
    }

    inner class ElderTimelineByTypeViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.row_elder_timeline_by_type, parent, false)) {
        private val notificationTypeNameTextView: TextView
        private val notificationDtTextView: TextView
        private val firstReadDtTextView: TextView
        private val firstReadUserNameTextView: TextView

        init {
            notificationTypeNameTextView = itemView.findViewById(R.id.row_elder_timeline_by_type_name)
            notificationDtTextView = itemView.findViewById(R.id.row_elder_timeline_by_type_dt)
            firstReadDtTextView = itemView.findViewById(R.id.row_elder_timeline_by_type_read_dt)
            firstReadUserNameTextView = itemView.findViewById(R.id.row_elder_timeline_by_type_reader_name)
        }

        /**
         * Resolves the body text in this order: if no push object is cached, parse one; otherwise
         * use the cached notificationTypeName if it is non-empty; otherwise ask the cached push
         * object.
         */
        fun bind(context: Context, data: DsmnElderNotification, localDateTimeFormat: String) {
            // 글 내용 설정
            val displayBodyText = if (data.pushObj == null) {
                // Rebuilds the sender from the flat fields on the notification, for use by
                // PushUtils.createPushObject.
                val pushSender = PushSender()
                pushSender.appType = data.senderAppType
                pushSender.deviceType = data.senderDeviceType
                pushSender.userId = data.senderUserId
                pushSender.userName = data.senderUserName
                pushSender.userType = data.senderUserType
                pushSender.sendDt = data.sendDt

                var bodyText = ""

                try {
                    val push = PushUtils.createPushObject(data.notificationType, pushSender, JSONObject(data.notificationDetail),
                            data.notificationId, "", data.elderUserId, "")

                    if (push != null) {
                        // Caches the push object on the shared notification instance. That changes
                        // an item held in the differ's list, and later binds of it take the else
                        // branch.
                        data.pushObj = push

                        if (push is IAlertablePush) {
                            bodyText = push.getNotificationBodyText(context)
                            // Stores the body text in notificationTypeName. The else branch then
                            // returns it directly, without calling getNotificationBodyText again.
                            data.notificationTypeName = bodyText
                        }
                    }
                } catch (jsonEx: JSONException) {
                    // The row shows an empty body here. pushObj stays null, so the parse is
                    // attempted again on every bind of this item.
                    Logger.e(CLASSNAME, "bind", "create json object from detail string fail. detail: " + data.notificationDetail, jsonEx)
                }

                bodyText
            } else {
                if (data.notificationTypeName.isNotEmpty()) {
                    data.notificationTypeName
                } else if (data.pushObj is IAlertablePush) {
                    // Computes the text once when a push object exists but no text was stored,
                    // then caches it the same way.
                    val tmp = (data.pushObj as IAlertablePush).getNotificationBodyText(context)
                    data.notificationTypeName = tmp

                    tmp
                } else {
                    ""
                }
            }
            
            notificationTypeNameTextView.text = displayBodyText

            // 푸시 건 날짜 및 시간 설정
            notificationDtTextView.text = DateTimeUtils.getLocalStringFromUtcString(data.sendDt,
                    context.getString(R.string.notification_datetime_format))

            // 실제로 푸시 건을 읽었을 때 관련 상태 설정 (읽음/안읽음, 읽은 시간, 읽은 사람 등)

            if (data.notificationStatus == 1) {
                // 읽음
                itemView.setBackgroundColor(Color.WHITE)
                // Only status 1 is drawn as read. Every other status value falls to the unread
                // branch.
                firstReadUserNameTextView.text = data.firstReaderUserName
                firstReadDtTextView.text = DateTimeUtils.getLocalStringFromUtcString(data.firstReadDt, localDateTimeFormat)
                firstReadDtTextView.visibility = View.VISIBLE
                firstReadUserNameTextView.visibility = View.VISIBLE
            } else {
                // 안 읽음
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 the two-argument getColor is used with no theme. Older versions
                    // use the one-argument form.
                    itemView.setBackgroundColor(context.resources.getColor(R.color.notification_unread_bgcolor, null))
                } else {
                    itemView.setBackgroundColor(context.resources.getColor(R.color.notification_unread_bgcolor))
                }

                // Holders are recycled, so the read fields are cleared and hidden. This stops a
                // previously bound read row's name and time from showing on an unread one.
                firstReadUserNameTextView.text = ""
                firstReadDtTextView.text = ""
                firstReadDtTextView.visibility = View.GONE
                firstReadUserNameTextView.visibility = View.GONE
            }
        }
    }

    companion object {
        const val CLASSNAME = "ElderTimelineByTypeAdapter"
    }
}
