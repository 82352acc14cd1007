/*
 * Shows a user's diagnostic history as list rows, each with the entry's date, its time and a
 * colour-coded status label. Submitted lists are compared by the diff callback on a background
 * thread, so only changed rows are rebound. onBindViewHolder hands each entity, the held Context
 * and the listener to the view holder, which fills the row and sends its taps back to the
 * listener.
 */
package com.gartenex.dinsowmini.activity.userhealth

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.util.DateTimeUtils
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnUserDiagnostic

/**
 * Keeps the Context for string and colour lookups during binding, and one listener shared by all
 * rows.
 */
class UserHealthHistoryAdapter(
    private val context: Context, private val listener: UserHealthHistoryAdapterListener
) : ListAdapter<DbEntityDsmnUserDiagnostic, UserHealthHistoryAdapter.UserHealthHistoryAdapterViewHolder>(
    AsyncDifferConfig.Builder(UserHealthHistoryAdapterDiffCallback()).build()
) {

    /**
     * Finds its three text views once per inflated row, so rebinding a recycled row needs no view
     * lookups.
     */
    class UserHealthHistoryAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val dateTextView: TextView =
            itemView.findViewById(R.id.row_user_health_date_textview)

        private val timeTextView: TextView =
            itemView.findViewById(R.id.row_user_health_time_textview)

        private val statusTextView: TextView =
            itemView.findViewById(R.id.row_user_health_status_textview)

        /**
         * Every text, colour and click handler is set on each call, so a recycled row never keeps
         * anything from the entity it showed before.
         */
        fun bindTo(
            context: Context,
            position: Int,
            data: DbEntityDsmnUserDiagnostic,
            listener: UserHealthHistoryAdapterListener
        ) {
            // Date and time both come from diagDt, passed to DateTimeUtils with two different
            // pattern strings, and each gets its own caption in front.
            dateTextView.text = "${context.getString(R.string.caption_date)} ${
                DateTimeUtils.getLocalStringFromUtcString(
                    data.diagDt, context.getString(R.string.notification_date_format)
                )
            }"

            timeTextView.text = "${context.getString(R.string.caption_time)} ${
                DateTimeUtils.getLocalStringFromUtcString(
                    data.diagDt, context.getString(R.string.notification_time_format)
                )
            }"

            // Success shows the view-result caption in the result colour; not-predicted and
            // predicting share the waiting caption; any other status value shows the failure
            // caption.
            when (data.enosePredictStatus) {
                DbEntityDsmnUserDiagnostic.ENOSE_PREDICT_STATUS_PREDICT_SUCCESS -> {
                    statusTextView.text = context.getString(R.string.caption_cancer_view_result)
                    statusTextView.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.cancer_has_result_text_color,
                            null
                        )
                    )
                }
                DbEntityDsmnUserDiagnostic.ENOSE_PREDICT_STATUS_NOT_PREDICT, DbEntityDsmnUserDiagnostic.ENOSE_PREDICT_STATUS_PREDICTING -> {
                    statusTextView.text = context.getString(R.string.caption_cancer_wait_for_result)
                    statusTextView.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.cancer_wait_for_result_text_color,
                            null
                        )
                    )
                }
                else -> {
                    // The failure caption uses the waiting colour, so only success has a colour of
                    // its own.
                    statusTextView.text = context.getString(R.string.caption_cancer_measure_fail)
                    statusTextView.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.cancer_wait_for_result_text_color,
                            null
                        )
                    )
                }
            }

            // Captures the position and entity of this bind, so a tap reports what the row showed
            // when it was last bound.
            itemView.setOnClickListener {
                listener.onUserHealthHistoryAdapterItemClicked(position, data)
            }
        }

    }

    class UserHealthHistoryAdapterDiffCallback : DiffUtil.ItemCallback<DbEntityDsmnUserDiagnostic>() {

        override fun areItemsTheSame(
            oldItem: DbEntityDsmnUserDiagnostic, newItem: DbEntityDsmnUserDiagnostic
        ): Boolean {
            // Status is part of identity, so an entry whose status changes counts as one removed
            // item and one new item, and its row is replaced rather than rebound.
            return (oldItem.userId == newItem.userId) && (oldItem.diagId == newItem.diagId) && (oldItem.enosePredictStatus == newItem.enosePredictStatus)
        }

        override fun areContentsTheSame(
            oldItem: DbEntityDsmnUserDiagnostic, newItem: DbEntityDsmnUserDiagnostic
        ): Boolean {
            // Called only for pairs that areItemsTheSame matched; when the entity's equals reports
            // a difference, the row is rebound in place.
            return oldItem == newItem
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): UserHealthHistoryAdapter.UserHealthHistoryAdapterViewHolder {
        // Inflates against the parent to get its layout params but does not attach, because
        // RecyclerView adds the view itself.
        return UserHealthHistoryAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_user_health, parent, false
            )
        )
    }

    override fun onBindViewHolder(
        holder: UserHealthHistoryAdapter.UserHealthHistoryAdapterViewHolder, position: Int
    ) = holder.bindTo(context, position, getItem(position), listener)

}
