/*
 * Shows the user's latest AI-Nose diagnosis on screen: the date and time of the newest diagnostic
 * record, and a list of its cancer entries. Data moves through UserMainViewModel's LiveData as a
 * chain. A user entity starts getDiagnosticData, and the diagnostic list starts
 * getDiagnosticCancerData when the newest record has a prediction. The cancer list then feeds the
 * adapter. The view model's step values and its isRefreshUserDiagnostic flag gate each stage, and
 * every branch that ends the chain during a refresh calls finishRefresh and stops the swipe
 * spinner. EventBus registration starts in onCreateView and ends in onDestroy, where the
 * fragment's own MainScope is also cancelled.
 */
package com.gartenex.dinsowmini.activity.usermain

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.activity.userhealth.UserHealthHistoryActivity
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.data.DsmnUser
import com.gartenex.dinsowmini.core.util.DateTimeUtils
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnUserDiagnostic
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnUserDiagnosticCancer
import com.gartenex.dinsowmini.lib.push.Push
import com.gartenex.dinsowmini.lib.push.PushUserAiNosePredictionResult
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.dinsowmini.view.RecyclerViewItemDecoration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Delegating CoroutineScope to MainScope() means every bare launch here is tied to this fragment
 * and is cancelled in onDestroy.
 */
class UserHealthFragment : Fragment(), CoroutineScope by MainScope() {

    /**
     * Taken from the activity's ViewModelProvider in onActivityCreated, so this fragment and its
     * host activity share one UserMainViewModel instance.
     */
    private lateinit var viewModel: UserMainViewModel
    /**
     * Created in onActivityCreated and set as the RecyclerView's adapter; the cancer observer is
     * the only code here that submits lists to it.
     */
    lateinit var recyclerViewAdapter: UserHealthDetailAdapter

    /**
     * Set in onViewCreated; the RecyclerView setup and showDateTimeData read it, so both depend on
     * onViewCreated having run first.
     */
    private lateinit var rootView: View

    companion object {
        private const val CLASSNAME = "UserHealthFragment"

        @JvmStatic
        fun newInstance() = UserHealthFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The check stops a second registration when onCreateView runs again for the same fragment
        // instance, for example after its view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user_health, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootView = view

        //
        // History Panel: Click Listener
        //
        view.findViewById<ConstraintLayout>(R.id.user_health_history_panel)?.let {
            // The whole history panel is the tap target, not a single child view.
            it.setOnClickListener {
                displayUserHealthHistory()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // If the fragment is not attached, activity is null and setup stops with an exception.
        viewModel = activity?.run {
            ViewModelProvider(this)[UserMainViewModel::class.java]
        } ?: throw Exception("Invalid activity.")

        //
        // RecyclerView Adapter
        //
        recyclerViewAdapter = UserHealthDetailAdapter(requireActivity())

        //
        // RecyclerView
        //
        rootView.findViewById<RecyclerView>(R.id.user_health_recyclerview).let {
            it.itemAnimator = DefaultItemAnimator()
            it.addItemDecoration(RecyclerViewItemDecoration(requireActivity(), LinearLayoutManager.VERTICAL))
            it.adapter = recyclerViewAdapter
        }

        //
        // SwipeRefreshLayout
        //
        rootView.findViewById<SwipeRefreshLayout>(R.id.user_health_swiperefresh)?.let {
            it.setColorSchemeColors(ResourcesCompat.getColor(requireActivity().resources, R.color.colorPrimary, null))
            it.setOnRefreshListener {
                // A refresh starts only after the first load has reached GOT_DIAGNOSTIC_DATA and
                // while no other refresh is running. Otherwise no observer would ever clear the
                // spinner, so the else branch clears it at once.
                if (!viewModel.isRefreshUserDiagnostic &&
                    viewModel.userDiagnosticStep.value == UserMainViewModel.DiagnosticStepType.GOT_DIAGNOSTIC_DATA) {
                    Logger.d("[swipeRefresh] refresh data.")
                    // The initial load passes false, while both refresh paths pass true; the
                    // observers later use isRefreshUserDiagnostic to decide whether to end a
                    // refresh.
                    viewModel.getDiagnosticData(requireActivity(), viewModel.userId, true)
                }
                else {
                    view?.findViewById<SwipeRefreshLayout>(R.id.user_health_swiperefresh)?.isRefreshing = false
                }
            }
        }


        //
        // Observe
        //
        viewModel.userEntities.observe(viewLifecycleOwner,
            Observer<List<DsmnUser>> { entities ->
                val methodKey: String = LogUtils.formatLogKey(CLASSNAME, "observe_userEntities")
                // An empty list means there is no user, so no diagnostic query is made.
                val isHasUserEntity = entities.isNotEmpty()

                if (isHasUserEntity) {
                    Logger.d("$methodKey user-id: ${entities[0].userId}")

                    // Get AI-Nose's diagnostic data.
                    if (viewModel.userDiagnosticStep.value == UserMainViewModel.DiagnosticStepType.INITIALIZE) {
                        Logger.d("$methodKey get diagnostic data.")
                        // Only the INITIALIZE step loads here, so later emissions of the user list
                        // do not reload. This first load uses entities[0].userId, while refreshes
                        // use viewModel.userId.
                        viewModel.getDiagnosticData(requireActivity(), entities[0].userId, false)
                    }
                }
                else {
                    // With no user, the chain stops here, so a running refresh must be closed in
                    // this branch or the spinner would stay on.
                    if (viewModel.isRefreshUserDiagnostic) {
                        viewModel.finishRefresh()

                        view?.findViewById<SwipeRefreshLayout>(R.id.user_health_swiperefresh)?.isRefreshing = false
                    }
                }
            }
        )

        viewModel.userDiagnosticEntities.observe(viewLifecycleOwner,
            Observer<List<DbEntityDsmnUserDiagnostic>> { entities ->
                val methodKey: String = LogUtils.formatLogKey(CLASSNAME, "observe_userDiagnosticEntities")

                // Emissions that arrive before the step reaches GOT_DIAGNOSTIC_DATA are ignored
                // entirely, including empty ones.
                if (viewModel.userDiagnosticStep.value == UserMainViewModel.DiagnosticStepType.GOT_DIAGNOSTIC_DATA) {
                    Logger.d("$methodKey total list: ${entities.size}")
                    if (entities.isNotEmpty()) {
                        // entities[0] is taken as the record to show. Its UTC diagDt is converted
                        // twice into local strings, once with the date format and once with the
                        // time format, and each string is prefixed by its caption.
                        showDateTimeData(
                            true,
                            requireActivity().getString(R.string.caption_date) + " " + DateTimeUtils.getLocalStringFromUtcString(
                                entities[0].diagDt,
                                requireActivity().getString(R.string.notification_date_format)
                            ),
                            requireActivity().getString(R.string.caption_time) + " " + DateTimeUtils.getLocalStringFromUtcString(
                                entities[0].diagDt,
                                requireActivity().getString(R.string.notification_time_format)
                            )
                        )

                        // Get AI-Nose's diagnostic cancer data.
                        if (entities[0].enosePredictStatus != DbEntityDsmnUserDiagnostic.ENOSE_PREDICT_STATUS_NOT_PREDICT) {
                            // The chosen record's diagId is stored on the shared view model, and
                            // the same value is passed to the cancer query.
                            viewModel.diagId = entities[0].diagId
                            Logger.d("$methodKey get diagnostic cancer data.")
                            viewModel.getDiagnosticCancerData(requireActivity(), viewModel.userId, viewModel.diagId)
                        }
                        else {
                            // A record with no prediction yet ends the chain here, so the refresh
                            // is closed and the date and time of that record stay on screen.
                            if (viewModel.isRefreshUserDiagnostic) {
                                viewModel.finishRefresh()

                                view?.findViewById<SwipeRefreshLayout>(R.id.user_health_swiperefresh)?.isRefreshing = false
                            }
                        }
                    }
                    else {
                        // With no diagnostic records, any running refresh is closed and both
                        // labels are blanked.
                        if (viewModel.isRefreshUserDiagnostic) {
                            viewModel.finishRefresh()

                            view?.findViewById<SwipeRefreshLayout>(R.id.user_health_swiperefresh)?.isRefreshing = false
                        }

                        showDateTimeData(
                            false,
                            "",
                            ""
                        )
                    }
                }
            }
        )

        viewModel.userDiagnosticCancerEntities.observe(viewLifecycleOwner,
            Observer<List<DbEntityDsmnUserDiagnosticCancer>> { entities ->
                val methodKey: String = LogUtils.formatLogKey(CLASSNAME, "observe_userDiagnosticCancerEntities")

                Logger.d("$methodKey total cancer: ${entities.size}")
                // The cancer stage is the last in the chain, so any running refresh ends here
                // whatever the list holds.
                if (viewModel.isRefreshUserDiagnostic) {
                    viewModel.finishRefresh()

                    view?.findViewById<SwipeRefreshLayout>(R.id.user_health_swiperefresh)?.isRefreshing = false
                }

                if (entities.isNotEmpty()) {
                    // The new list is submitted whether or not the step is already
                    // GOT_DIAGNOSTIC_CANCER_DATA.
                    if (viewModel.userDiagnosticCancerStep.value == UserMainViewModel.DiagnosticCancerStepType.GOT_DIAGNOSTIC_CANCER_DATA) {
                        launch(Dispatchers.Main) {
                            recyclerViewAdapter.submitList(entities)
                        }
                    }
                    else {
                        launch(Dispatchers.Main) {
                            recyclerViewAdapter.submitList(entities)
                        }
                    }
                }
                else {
                    // An empty cancer list also blanks the date and time labels, even when a
                    // diagnostic record with a prediction was found.
                    showDateTimeData(
                        false,
                        "",
                        ""
                    )

                    // Submitting the empty list clears rows left over from an earlier result.
                    if (entities.isEmpty()) {
                        launch(Dispatchers.Main) {
                            recyclerViewAdapter.submitList(entities)
                        }
                    }
                }
            }
        )
    }

    /**
     * Unregistering here pairs with the registration in onCreateView; cancel() then stops any
     * launched UI work that has not yet run.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        cancel()
        super.onDestroy()
    }

    /**
     * Both branches post their view updates to the main dispatcher through this fragment's scope.
     * When isHasData is false, the passed strings are ignored and both labels are set to empty
     * text.
     */
    private fun showDateTimeData(
        isHasData: Boolean,
        dateString: String,
        timeString: String
    ) {
        if (isHasData) {
            launch(Dispatchers.Main) {
                rootView.findViewById<TextView>(R.id.user_health_date_textview).let {
                    it.text = dateString
                }

                rootView.findViewById<TextView>(R.id.user_health_time_textview).let {
                    it.text = timeString
                }
            }
        }
        else {
            launch(Dispatchers.Main) {
                rootView.findViewById<TextView>(R.id.user_health_date_textview).let {
                    it.text = ""
                }

                rootView.findViewById<TextView>(R.id.user_health_time_textview).let {
                    it.text = ""
                }
            }
        }
    }

    private fun displayUserHealthHistory() {
        launch(Dispatchers.Main) {
            // The intent carries no extras, so the history screen receives no user or diagnostic
            // id from here.
            val mainIntent = Intent(requireActivity(), UserHealthHistoryActivity::class.java)
            startActivity(mainIntent)
        }
    }

    //
    // Push Notification
    //
    @Subscribe
    fun onEvent(push: Push) {
        // A prediction-result push reloads the data as a refresh, but only after the first load
        // has finished and while no refresh is running. Other such pushes are dropped.
        when (push) {
            is PushUserAiNosePredictionResult -> {
                // Get AI-Nose's diagnostic data.
                if (!viewModel.isRefreshUserDiagnostic && viewModel.userDiagnosticStep.value == UserMainViewModel.DiagnosticStepType.GOT_DIAGNOSTIC_DATA) {
                    // This reuses the swipe-refresh call with viewModel.userId rather than any
                    // value from the push, but it does not turn the spinner on.
                    viewModel.getDiagnosticData(requireActivity(), viewModel.userId, true)
                }
            }
        }
    }

}
