/*
 * Renders diagnostic cancer records as RecyclerView rows, one per record in the submitted list.
 * ListAdapter diffs each new list with the item callback below, computing the diff off the main
 * thread through the AsyncDifferConfig. It then inflates the rows and hands every bind to the
 * holder's bindTo. The formatter and both text colors are built once per adapter and passed into
 * each bind. The cancer code alone decides a row's colors, its caption and whether a score
 * appears.
 */
package com.gartenex.dinsowmini.activity.usermain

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
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnUserDiagnosticCancer
import java.text.DecimalFormat

class UserHealthDetailAdapter(
    private val context: Context
) : ListAdapter<DbEntityDsmnUserDiagnosticCancer, UserHealthDetailAdapter.UserHealthDetailAdapterViewHolder>(
    AsyncDifferConfig.Builder(UserHealthDetailAdapterDiffCallback()).build()
) {

    /**
     * Groups thousands and keeps at most two decimals, dropping trailing zeros: in a locale with
     * comma grouping, 1234.567 shows as "1,234.57" and 12.0 as "12".
     */
    private val scoreFmt = DecimalFormat("#,###.##")
    /**
     * Looked up once with no theme, so binding a row only sets a stored color int.
     */
    private val textAvailableColor = ResourcesCompat.getColor(
        context.resources, R.color.cancer_available_text_color, null)
    private val textNotAvailableColor = ResourcesCompat.getColor(
        context.resources, R.color.cancer_not_available_text_color, null)

    class UserHealthDetailAdapterViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        private val cancerRiskTextView = itemView.findViewById<TextView>(R.id.cancer_risk_textview)
        private val cancerScoreTextView = itemView.findViewById<TextView>(R.id.cancer_score_textview)
        private val cancerNameTextView = itemView.findViewById<TextView>(R.id.cancer_name_textview)
        private val cancerScoreUnitTextView = itemView.findViewById<TextView>(R.id.cancer_unit_textview)

        fun bindTo(context: Context,
                   position: Int,
                   data: DbEntityDsmnUserDiagnosticCancer,
                   scoreFmt: DecimalFormat,
                   textAvailableColor: Int,
                   textNotAvailableColor: Int) {
            // Only these two codes get the available color and a score; any other code takes the
            // not-available branch.
            if (data.cancerCode == "c00001" || data.cancerCode == "c00002") {
                cancerRiskTextView.setTextColor(textAvailableColor)
                cancerNameTextView.setTextColor(textAvailableColor)
                cancerScoreTextView.setTextColor(textAvailableColor)
                cancerScoreUnitTextView.setTextColor(textAvailableColor)
                if (data.cancerCode == "c00001")
                    cancerNameTextView.text = context.getString(R.string.caption_lung)
                else
                    cancerNameTextView.text = context.getString(R.string.caption_breast)
                Logger.d("cancer-code: ${data.cancerCode}, score: ${data.score}")
                // A score equal to the not-available marker leaves the field empty, while the row
                // keeps the available color.
                if (data.score != DbEntityDsmnUserDiagnosticCancer.CANCER_NOT_AVAILABLE_SCORE) {
                    cancerScoreTextView.text = scoreFmt.format(data.score!!)
                } else
                    cancerScoreTextView.text = ""
            } else {
                cancerRiskTextView.setTextColor(textNotAvailableColor)
                cancerNameTextView.setTextColor(textNotAvailableColor)
                cancerScoreTextView.setTextColor(textNotAvailableColor)
                cancerScoreUnitTextView.setTextColor(textNotAvailableColor)
                // Cleared because holders are recycled: a row last bound to c00001 or c00002 would
                // otherwise keep that score.
                cancerScoreTextView.text = ""
                // Any code not listed, including an unknown one, is captioned as head and neck.
                when(data.cancerCode) {
                    "c00003" -> cancerNameTextView.text = context.getString(R.string.caption_liver)
                    "c00004" -> cancerNameTextView.text = context.getString(R.string.caption_colon)
                    "c00006" -> cancerNameTextView.text = context.getString(R.string.caption_bile_duct)
                    else     -> cancerNameTextView.text = context.getString(R.string.caption_head_and_neck)
                }
            }
        }
    }

    class UserHealthDetailAdapterDiffCallback : DiffUtil.ItemCallback<DbEntityDsmnUserDiagnosticCancer>() {
        override fun areItemsTheSame(oldItem: DbEntityDsmnUserDiagnosticCancer,
                                     newItem: DbEntityDsmnUserDiagnosticCancer): Boolean {
            // Two records count as the same row only when both code and score match, so a changed
            // score is diffed as a removal plus an insertion rather than an in-place update.
            return oldItem.cancerCode == newItem.cancerCode && oldItem.score == newItem.score
        }

        override fun areContentsTheSame(oldItem: DbEntityDsmnUserDiagnosticCancer,
                                        newItem: DbEntityDsmnUserDiagnosticCancer): Boolean {
            // Uses the entity's equals; rows matched above are rebound only when this returns
            // false.
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserHealthDetailAdapterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_cancer_data, parent, false)
        return UserHealthDetailAdapterViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserHealthDetailAdapterViewHolder, position: Int) {
        holder.bindTo(context, position, getItem(position), scoreFmt,
            textAvailableColor, textNotAvailableColor)
    }
}
