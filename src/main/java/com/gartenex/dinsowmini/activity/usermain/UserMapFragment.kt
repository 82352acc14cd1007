/*
 * Fills a vertical list with every UserMapType value. On a tap, it builds the place's
 * name-and-address text from string resources and hands it to whatever app handles geo URIs. The
 * fragment acts as its own adapter listener, so a click runs from the adapter into
 * onUserMapAdapterItemClicked and on to the map intent.
 */
package com.gartenex.dinsowmini.activity.usermain

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.dinsowmini.view.RecyclerViewItemDecoration

/**
 * Map page of user mode: the two places of UserMapType. A tap opens the place, by its name and
 * address, in the device's map application.
 */
class UserMapFragment : Fragment(), UserMapAdapterListener {

    companion object {
        private const val CLASSNAME = "UserMapFragment"

        @JvmStatic
        fun newInstance() = UserMapFragment()
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = UserMapAdapter(requireActivity(), this)
        view.findViewById<RecyclerView>(R.id.user_map_recyclerview).let {
            it.layoutManager = LinearLayoutManager(requireActivity())
            it.addItemDecoration(RecyclerViewItemDecoration(requireActivity(), LinearLayoutManager.VERTICAL))
            it.adapter = adapter
        }
        // The values are listed in enum declaration order.
        adapter.submitList(UserMapType.values().toList())
    }

    override fun onUserMapAdapterItemClicked(position: Int, data: UserMapType) {
        val logKey = LogUtils.formatLogKey(CLASSNAME, "onUserMapAdapterItemClicked")
        // Any type other than CANCER_INSTITUTE_MAP falls through to the Udonthani place.
        val place = if (data == UserMapType.CANCER_INSTITUTE_MAP)
            getString(R.string.caption_cancer_institute) + ", " + getString(R.string.caption_cancer_institute_address)
        else
            getString(R.string.caption_cancer_udonthani) + ", " + getString(R.string.caption_cancer_udonthani_address)
        Logger.d("$logKey open map: $place")
        try {
            // Coordinates 0,0 with a q parameter ask the map app to search for the text;
            // Uri.encode escapes that text, so a comma becomes %2C and a space %20.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(place))))
        } catch (e: ActivityNotFoundException) {
            Logger.e("$logKey no map application.")
        }
    }
}
