/*
 * Shows one elder's notifications of a single type as a list, loading them from the local database
 * on each resume and again whenever an EventBus EntityDataChanged event matches that elder and
 * type. onCreate reads and checks the intent arguments, builds the adapter and RecyclerView, and
 * for auto-read types schedules a read mark after three seconds. refreshData runs the query on an
 * IO coroutine and hands the result to the adapter on the main thread. The loading flag, shared by
 * the main thread and that coroutine, stops a second refresh from starting while one is running.
 * Long-pressing an item with a non-blank firstReaderUserId opens a confirm dialog, and confirming
 * it deletes the item from the database and the list.
 */
package com.gartenex.dinsowmini.activity.elder.timeline

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gartenex.dinsowmini.DsmnResourcesUtility
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.data.DsmnElderNotification
import com.gartenex.dinsowmini.core.util.DateTimeUtils
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess
import com.gartenex.dinsowmini.lib.db.broadcast.EntityDataChanged
import com.gartenex.dinsowmini.lib.push.PushCmds
import com.gartenex.dinsowmini.view.RecyclerViewClickListener
import com.gartenex.dinsowmini.view.RecyclerViewItemTouchListner

import java.util.ArrayList
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ElderTimelineByTypeActivity : AppCompatActivity() {

    companion object {
        /**
         * Tag passed to Logger by every log call in this activity.
         */
        const val CLASSNAME = "ElderNotificationActivity"

        /**
         * Keys callers put in the intent extras; onCreate rejects a missing elder id, a type of 0
         * or an empty type name, while the elder name may be empty.
         */
        const val BUNDLE_KEY_ELDER_USER_ID = "elder_user_id"
        const val BUNDLE_KEY_ELDER_NAME = "elder_name"
        const val BUNDLE_KEY_NOTIFICATION_TYPE = "notification_type"
        const val BUNDLE_KEY_NOTIFICATION_TYPE_NAME = "notification_type_name"
    } // companion

    /**
     * Volatile because the IO coroutine in refreshData clears it while onResume and onEvent read
     * and set it.
     */
    @Volatile
    private var loading = false

    private var elderUserId = ""
    private var elderName = ""
    private var notificationType = 0
    private var notificationTypeName = ""

    private var userId = ""
    private var userName = ""

    /**
     * Created in onCreate; the refresh, long-press and delete paths all read the list through it.
     */
    private lateinit var listAdapter : ElderTimelineByTypeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_elder_timeline_by_type)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setTitleTextColor(Color.WHITE)
        toolbar?.navigationIcon?.setTint(Color.WHITE)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val toolbarTitleTextView = toolbar?.findViewById<TextView>(R.id.toolbar_title_textview)

        // A launch with no extras fails here with IllegalArgumentException instead of showing an
        // empty screen.
        val extras = intent.extras ?: throw IllegalArgumentException("Invalid activity argument.")

        elderUserId = extras.getString(BUNDLE_KEY_ELDER_USER_ID, "")
        elderName = extras.getString(BUNDLE_KEY_ELDER_NAME, "")
        notificationType = extras.getInt(BUNDLE_KEY_NOTIFICATION_TYPE, 0)
        notificationTypeName = extras.getString(BUNDLE_KEY_NOTIFICATION_TYPE_NAME, "")
        // getInt defaults to 0, so 0 means a missing type and a notification type of 0 cannot be
        // shown.
        if (elderUserId.isEmpty() || notificationType == 0 || notificationTypeName.isEmpty()) {
            throw IllegalArgumentException("Invalid activity argument values.")
        }

        toolbarTitleTextView?.text = elderName

        // Setup runs only while the adapter is uninitialized, so the list wiring and the auto-read
        // timer are not repeated for this instance.
        if (!::listAdapter.isInitialized) {
            val dateFormat = getString(R.string.notification_datetime_format)
            listAdapter = ElderTimelineByTypeAdapter(this, notificationTypeName, dateFormat)
            val recyclerView = findViewById<RecyclerView>(R.id.elder_timeline_by_type_recyclerview)
            val layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
            recyclerView.layoutManager = layoutManager
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.adapter = listAdapter
            recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
            // Only long presses act; the click callback is left empty, so a tap does nothing.
            recyclerView.addOnItemTouchListener(RecyclerViewItemTouchListner(this, recyclerView,
                object : RecyclerViewClickListener {
                    override fun onClick(view: View, position: Int) {}
                    override fun onLongClick(view: View, position: Int) {
                        recyclerViewItemOnLongClick(position)
                    }
                }
            ))
            // The read mark is posted on the current looper with a 3000 ms delay and stamps the
            // platform "android" and the current time as an ISO 8601 UTC string.
            if (PushCmds.isAutomaticReadPushCmd(notificationType)) {
                // 3秒後自動讀取
                Handler(Looper.myLooper()!!).postDelayed({
                    DsmnDbDataAccess.automaticReadNotification(
                        this@ElderTimelineByTypeActivity,
                        notificationType,
                        elderUserId,
                        "android",
                        DateTimeUtils.getIso8601UtcDateTimeString(Date())
                    )
                }, 3000)
            } // 如果是要自動讀取的通知類別
        }
    }

    override fun onStart() {
        super.onStart()

        // Registering in onStart and unregistering in onStop keeps the pair symmetric, because
        // EventBus throws if the same subscriber is registered twice; events arrive only while the
        // activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()

        // Each resume reloads the list unless a load is already in flight.
        if (!loading) {
            loading = true
            refreshData()
        }
    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * With the default posting thread mode this runs on the poster's thread, which is acceptable
     * because refreshData starts its own coroutine. For example, an event for
     * dsmn_elder_notification whose elder_user_id equals elderUserId and whose notification_type
     * is "5", while notificationType is 5, triggers a refresh. A non-numeric type value makes
     * toInt throw.
     */
    @Subscribe
    fun onEvent(entityDataChanged: EntityDataChanged) {
        if (entityDataChanged.entityName == "dsmn_elder_notification") {
            val elderUserIdField = entityDataChanged.entityKeyFields["elder_user_id"]
            if (elderUserIdField != null && elderUserIdField.fieldValue == elderUserId) {
                val notificationTypeField = entityDataChanged.entityKeyFields["notification_type"]
                if (notificationTypeField != null && notificationTypeField.fieldValue.toInt() == notificationType) {
                    if (!loading) {
                        loading = true
                        refreshData()
                    }
                } // notification_type 有指定
            } // elder_user_id 有指定
        } // entity name 符合
    } // onEvent

    /**
     * Returns the Job from GlobalScope, so the query is not cancelled when the activity stops. It
     * sets loading again so that a direct call is also marked as in flight.
     */
    private fun refreshData() = GlobalScope.launch(Dispatchers.IO) {
        loading = true
        try {
            val notificationList = DsmnDbDataAccess.getElderNotificationByType(
                this@ElderTimelineByTypeActivity, elderUserId, notificationType
            )

            // Cleared before the list is posted, so a change event arriving before submitList runs
            // can already start the next refresh.
            loading = false

            // A child coroutine on Main, because the adapter must be updated on the UI thread.
            launch(Dispatchers.Main) {
                listAdapter.submitList(notificationList)
            }
        } catch(e: DsmnException) {
            // Both handlers clear loading, so the next resume or matching event can retry after a
            // failure.
            Logger.e(CLASSNAME, "refreshData", "database error.", e)
            loading = false
        } catch(e : Exception) {
            Logger.e(CLASSNAME, "refreshData", "error occurs.", e)
            loading = false
        }
    }

    /**
     * A null item is ignored, and items whose firstReaderUserId is blank ignore the long press, so
     * only items that have already been read can be deleted.
     */
    private fun recyclerViewItemOnLongClick(position: Int) {
        val notification = listAdapter.getItem(position)
        if (notification != null) {
            if (notification.firstReaderUserId.isNotBlank()) {
                // 該通知已由照顧者讀取過了
                confirmDeleteNotification(position)
            }
        }
    }

    /**
     * Uses a custom layout with a transparent window background and full-width, centered
     * attributes, edited in place before show.
     */
    private fun confirmDeleteNotification(position: Int) {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.popup_ok_cancle, null)
        val dialog = builder.create()
        val window = dialog.window!!
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialog.setView(dialogView, 0, 0, 0, 0)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        val updateLayoutParams = window.attributes
        updateLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        updateLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        updateLayoutParams.gravity = Gravity.CENTER
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val titleTextView = dialogView.findViewById<TextView>(R.id.popup_ok_cancel_title_text)
        titleTextView.text = getString(R.string.app_name)
        val messageTextView = dialogView.findViewById<TextView>(R.id.popup_ok_cancel_messsage_text)
        messageTextView.text = getString(R.string.message_confirm_delete_elder_notification)
        val negativeButton = dialogView.findViewById<TextView>(R.id.popup_ok_cancel_negative_button)
        negativeButton.setTextColor(Color.parseColor("#0000ff"))
        negativeButton.text = getString(R.string.caption_cancel)
        negativeButton.setOnClickListener { dialog.dismiss() }
        val positiveButton = dialogView.findViewById<TextView>(R.id.popup_ok_cancel_positive_button)
        positiveButton.setTextColor(Color.parseColor("#ff0000"))
        positiveButton.text = getString(R.string.caption_delete)
        // The id is captured when the dialog opens. If a refresh inserts a newer item at the top
        // while the dialog is showing, an item opened at position 3 is found at position 4 on
        // confirm. If the item is gone, indexOfFirst returns -1 and nothing is deleted.
        val notificationId = listAdapter.getItem(position)?.notificationId
        positiveButton.setOnClickListener {
            val currentPosition = listAdapter.getCurrentList().indexOfFirst { it.notificationId == notificationId }
            if (notificationId != null && currentPosition >= 0) {
                deleteNotification(currentPosition)
            }
            dialog.dismiss()
        }
        builder.setView(dialogView)
        dialog.show()
    }

    /**
     * Runs on the main thread, and the database delete happens synchronously inside this call.
     */
    private fun deleteNotification(position: Int) {
        // The position is looked up again by notification id in the current list when the delete
        // is confirmed.
        val notification = listAdapter.getItem(position)
        if (notification != null) {
            val notificationId = notification.notificationId
            Logger.d(CLASSNAME, "deleteNotification", "notification-id=$notificationId")
            // The current list is copied into a fresh ArrayList, so the adapter receives a new
            // list instead of a mutated version of the one it holds.
            val list = ArrayList<DsmnElderNotification>()
            list.addAll(listAdapter.getCurrentList())
            // The row is removed from the list only after the database delete returns. On a
            // DsmnException the list stays unchanged and an error dialog is shown.
            try {
                // 從資料庫刪除通知
                DsmnDbDataAccess.deleteNotification(this, elderUserId, notificationId)
                // 從清單刪除通知，並且更新清單
                list.removeAt(position)
                listAdapter.submitList(list)
            } catch(e: DsmnException) {
                Logger.e(CLASSNAME, "deleteNotification", "delete notification fail.", e)
                DsmnResourcesUtility.displayErrorMessageDialog(
                    this,
                    getString(R.string.error_database_operation_fail),
                    null
                )
            }
        } // 有指定的通知
    } // deleteNotification

} // class ElderTimelineByTypeActivity
