/*
 * Shows a RecyclerView of map rows, one per UserMapType value, each with a name, an image and an
 * address taken from app resources. ListAdapter diffs submitted lists on a background thread with
 * UserMapAdapterDiffCallback. Each bound row forwards taps, with its position and type, to the
 * listener given at construction.
 */
package com.gartenex.dinsowmini.activity.usermain

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.gartenex.dinsowmini.R

class UserMapAdapter(
    private val context: Context,
    private val listener: UserMapAdapterListener
) : ListAdapter<UserMapType, UserMapAdapter.UserMapAdapterViewHolder>(
    AsyncDifferConfig.Builder(UserMapAdapterDiffCallback()).build()
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserMapAdapterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.row_user_map, parent, false)
        return UserMapAdapterViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserMapAdapterViewHolder, position: Int) {
        // Strings come from the adapter's stored context, not from the parent view's context.
        holder.bindTo(context, position, getItem(position), listener)
    }

    class UserMapAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val mapNameTextView: TextView
        private val mapImageView: ImageView
        private val mapAddressTextView: TextView

        init {
            this.mapNameTextView = itemView.findViewById(R.id.row_user_map_name_textview) as TextView
            this.mapImageView = itemView.findViewById(R.id.row_user_map_imageview) as ImageView
            this.mapAddressTextView = itemView.findViewById(R.id.row_user_map_address_textview) as TextView
        }

        fun bindTo(
            context: Context,
            position: Int,
            data: UserMapType,
            listener: UserMapAdapterListener
        ) {
            // Only CANCER_INSTITUTE_MAP gets the institute resources; every other value, currently
            // CANCER_UDONTHANI_MAP, takes the else branch.
            if (data == UserMapType.CANCER_INSTITUTE_MAP){
                mapNameTextView.text = context.getString(R.string.caption_cancer_institute)
                mapImageView.setImageResource(R.drawable.cancer_institute)
                mapAddressTextView.text = context.getString(R.string.caption_cancer_institute_address)
            } else {
                mapNameTextView.text = context.getString(R.string.caption_cancer_udonthani)
                mapImageView.setImageResource(R.drawable.cancer_udonthani)
                mapAddressTextView.text = context.getString(R.string.caption_cancer_udonthani_address)
            }
            // This is set again on every bind, so a recycled view reports the position and type it
            // was last bound to.
            itemView.setOnClickListener { listener.onUserMapAdapterItemClicked(position, data) }
        }
    }

    /**
     * Enum equality is identity, so the same constants in the same order produce no change events.
     */
    class UserMapAdapterDiffCallback : DiffUtil.ItemCallback<UserMapType>() {
        override fun areItemsTheSame(oldItem: UserMapType, newItem: UserMapType): Boolean {
            return oldItem == newItem
        }
        /**
         * The equals lint warning is suppressed because equals on an enum compares identity.
         */
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: UserMapType, newItem: UserMapType): Boolean {
            return oldItem == newItem
        }
    }
}
