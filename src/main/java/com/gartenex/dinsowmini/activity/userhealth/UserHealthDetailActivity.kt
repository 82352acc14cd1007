/*
 * Shows one diagnostic result for a user as a list of predefined cancer entries with scores, plus
 * a date and time panel. onCreate reads the diagnostic id from the intent, seeds the view model's
 * cancer list and hands that same list to the adapter. It then chains LiveData observers: an
 * INITIALIZE user step starts a user load, loaded user entities start a diagnostic load, and
 * diagnostic entities fill the date and time panel and start a cancer-score load. Cancer entities
 * then write scores into the shared list before the adapter redraws. An EventBus subscription,
 * registered in onStart and removed in onDestroy, reloads the diagnostic with refresh when a
 * prediction result for the current diagnostic id arrives.
 */
package com.gartenex.dinsowmini.activity.userhealth

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.activity.usermain.UserHealthDetailAdapter
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.util.DateTimeUtils
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnUserDiagnostic
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnUserDiagnosticCancer
import com.gartenex.dinsowmini.lib.push.Push
import com.gartenex.dinsowmini.lib.push.PushUserAiNosePredictionResult
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.dinsowmini.view.RecyclerViewItemDecoration
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as its own CoroutineScope, so each bare launch in this class runs in mainScope and ends
 * when onDestroy cancels it.
 */
class UserHealthDetailActivity : AppCompatActivity(), CoroutineScope {

    /** Coroutines */
    private val mainScope = MainScope()
    /**
     * Delegates to mainScope, so cancelling mainScope in onDestroy stops every coroutine started
     * through this activity's launch.
     */
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    /** View Models */
    lateinit var viewModel: UserHealthDetailViewModel

    /** Adapters */
    lateinit var recyclerViewAdapter: UserHealthDetailAdapter

    companion object {
        /**
         * Intent extra that carries the diagnostic id; onCreate throws if it is missing or empty.
         */
        const val BUNDLE_KEY_DIAG_ID = "diag_id"
        private const val CLASSNAME = "UserHealthDetailActivity"
        private const val DELAYED_CLOSE_ACTIVITY = 500L
    }

    //------- Activity Lifecycle
    // ===================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_health_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.user_health_detail_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Starts empty so that missing extras and a missing key both reach the same check below.
        var diagId = ""

        intent.extras?.let { bundle ->
            diagId = bundle.getString(BUNDLE_KEY_DIAG_ID, "")
        }
        // The screen cannot load anything without an id, so startup fails here instead of showing
        // an empty list.
        if (diagId.isEmpty()) {
            throw Exception("Invalid bundle value.")
        }
        Logger.d("${LogUtils.formatLogKey(CLASSNAME, "onCreate")} diag-id: $diagId")

        /** View Model **/
        viewModel = ViewModelProvider(this).get(UserHealthDetailViewModel::class.java)
        // Starting id only; the diagnostic observer may replace it with the latest diagnostic's
        // id, and onEvent compares pushes against whatever value it holds.
        viewModel.diagId = diagId
        // Add all predefined supported diagnostic cancer.
        for (item in DbEntityDsmnUserDiagnosticCancer.createCancerList()) {
            // Later observers only change scores on these objects, so a cancer code that is not in
            // this list never appears on screen.
            viewModel.cancerList.add(item)
        }

        /** RecyclerView **/
        recyclerViewAdapter =
            UserHealthDetailAdapter(
                context = this
            )
        findViewById<RecyclerView>(R.id.user_health_detail_recyclerview).apply {
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(RecyclerViewItemDecoration(this@UserHealthDetailActivity, DividerItemDecoration.VERTICAL))
            adapter = recyclerViewAdapter
        }
        // The adapter receives the same list instance that the cancer observer changes in place.
        recyclerViewAdapter.submitList(viewModel.cancerList)

        /** Observers */
        viewModel.userStep.observe(
            this,
            { stepType ->
                when (stepType) {
                    // Only INITIALIZE starts a user fetch; every other step is ignored here.
                    UserHealthDetailViewModel.UserStepType.INITIALIZE -> {
                        viewModel.getUserData(context = this)
                    }
                    else -> {
                    }
                }
            }
        )

        viewModel.userEntities.observe(
            this,
            { userEntities ->
                val logKey = LogUtils.formatLogKey(CLASSNAME, "observe_userEntities")

                // Only the first user entity is used, both for logging and for the diagnostic
                // request.
                if (userEntities.isNotEmpty()) {
                    Logger.d("$logKey user-id: ${userEntities[0].userId}")
                    // Triggered only when diagnostic data hasn't been fetched yet
                    if (viewModel.userDiagnosticStep.value == UserHealthDetailViewModel.DiagnosticStepType.INITIALIZE) {
                        Logger.d("$logKey get diagnostic data.")
                        // The INITIALIZE guard keeps later emissions of userEntities from
                        // repeating this first load, which uses refresh = false.
                        viewModel.getDiagnosticData(
                            context = this,
                            userId = userEntities[0].userId,
                            diagId = diagId,
                            refresh = false
                        )
                    }

                } else {
                    // An empty list closes the screen only after user data was loaded once, so an
                    // empty value before loading does not finish the activity.
                    if (viewModel.userStep.value == UserHealthDetailViewModel.UserStepType.GOT_USER_DATA) {
                        // No user data left, close this activity.
                        closeActivity()
                    }
                }
            }
        )

        viewModel.userDiagnosticEntities.observe(
            this,
            { diagEntities ->
                val logKey = LogUtils.formatLogKey(CLASSNAME, "observe_userDiagnosticEntities")

                // Emissions before the diagnostic step reaches GOT_DIAGNOSTIC_DATA are ignored.
                if (viewModel.userDiagnosticStep.value == UserHealthDetailViewModel.DiagnosticStepType.GOT_DIAGNOSTIC_DATA) {
                    Logger.d("$logKey total list: ${diagEntities.size}")

                    // Only the first diagnostic entity is used; its diagDt is read as UTC and
                    // formatted twice in local time, once for the date and once for the time, each
                    // with its caption in front.
                    if (diagEntities.isNotEmpty()) {
                        // Get diagnostic datetime data
                        val dateStr =
                            "${getString(R.string.caption_date)} ${DateTimeUtils.getLocalStringFromUtcString(
                                dtString = diagEntities[0].diagDt,
                                formatString = getString(R.string.notification_date_format)
                            )}"

                        val timeStr =
                            "${getString(R.string.caption_time)} ${DateTimeUtils.getLocalStringFromUtcString(
                                dtString = diagEntities[0].diagDt,
                                formatString = getString(R.string.notification_time_format)
                            )}"
                        showDateTimeData(true, dateStr, timeStr)

                        // Scores are requested only when a prediction exists; with NOT_PREDICT the
                        // panel still shows but the list keeps its current scores.
                        if (diagEntities[0].enosePredictStatus != DbEntityDsmnUserDiagnostic.ENOSE_PREDICT_STATUS_NOT_PREDICT) {
                            // Replaces the id from the intent, so later push events are matched
                            // against this one.
                            viewModel.diagId = diagEntities[0].diagId // get latest diag-id
                            // Get diagnostic cancer data.
                            viewModel.getDiagnosticCancerData(
                                context = this,
                                userId = viewModel.userId,
                                diagId = viewModel.diagId
                            )
                        }

                    } else {
                        showDateTimeData(false, "", "")
                    }
                }
            }
        )

        viewModel.userDiagnosticCancerEntities.observe(
            this,
            { diagCancerEntities ->
                val logKey =
                    LogUtils.formatLogKey(CLASSNAME, "observe_userDiagnosticCancerEntities")

                // Emissions are ignored until the cancer step reaches GOT_DIAGNOSTIC_CANCER_DATA.
                if (viewModel.userDiagnosticCancerStep.value == UserHealthDetailViewModel.DiagnosticCancerStepType.GOT_DIAGNOSTIC_CANCER_DATA) {
                    Logger.d("$logKey total cancer: ${diagCancerEntities.size}")

                    if (diagCancerEntities.isNotEmpty()) {
                        // update the list
                        for (data in diagCancerEntities) {
                            Logger.d("$logKey cancer code: ${data.cancerCode}, score: ${data.score}")

                            // Matches by cancerCode and stops at the first hit, so each incoming
                            // entry updates at most one item and unknown codes are dropped.
                            for (cancerData in viewModel.cancerList) {
                                if (data.cancerCode == cancerData.cancerCode) {
                                    cancerData.score = data.score
                                    break
                                }
                            }
                        }

                        // The items were changed in place without a new list, so a full rebind is
                        // requested.
                        launch(Dispatchers.Main) {
                            recyclerViewAdapter.notifyDataSetChanged()
                        }

                    } else {
                        // An empty cancer result hides the date and time panel and sets every
                        // entry to CANCER_NOT_AVAILABLE_SCORE.
                        showDateTimeData(false, "", "")

                        for (cancerData in viewModel.cancerList) {
                            cancerData.score =
                                DbEntityDsmnUserDiagnosticCancer.CANCER_NOT_AVAILABLE_SCORE
                        }

                        launch(Dispatchers.Main) {
                            // Passes the same list instance to the adapter again after resetting
                            // its scores.
                            recyclerViewAdapter.submitList(viewModel.cancerList)
                        }
                    }
                }
            }
        )
    }

    override fun onStart() {
        super.onStart()
        // onStart can run again after onStop, and this check keeps the second registration from
        // happening; registration lasts until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        // Unregistering stops onEvent from firing for this instance, and cancelling mainScope
        // right after drops any pending view updates started by the observers.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        mainScope.cancel()
        super.onDestroy()
    }
    // ===================================================

    private fun showDateTimeData(show: Boolean, dateText: String, timeText: String) {
        // Both branches update the views in the activity's scope on the main thread, so updates
        // still pending at onDestroy are dropped.
        if (show) {
            launch(Dispatchers.Main) {
                findViewById<TextView>(R.id.user_health_detail_date_textview).text = dateText
                findViewById<TextView>(R.id.user_health_detail_time_textview).text = timeText

                findViewById<ConstraintLayout>(R.id.user_health_detail_datetime_panel).visibility = View.VISIBLE
            }
        } else {
            launch(Dispatchers.Main) {
                findViewById<TextView>(R.id.user_health_detail_date_textview).text = ""
                findViewById<TextView>(R.id.user_health_detail_time_textview).text = ""

                // GONE also removes the panel from the layout, not just from view.
                findViewById<ConstraintLayout>(R.id.user_health_detail_datetime_panel).visibility = View.GONE
            }
        }
    }

    //------- Event
    // ===================================================
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The Up arrow enabled in onCreate arrives here as android.R.id.home.
            android.R.id.home -> {
                closeActivity()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun closeActivity() {
        // Finishes at once, with no delay.
        finish()
    }
    // ===================================================

    //------- Event Bus Callback
    // ===================================================
    @Subscribe
    fun onEvent(push: Push) {
        // Only PushUserAiNosePredictionResult is handled; other Push types fall through without
        // effect.
        when (push) {
            is PushUserAiNosePredictionResult -> {
                // Compared with viewModel.diagId, which may already hold the latest id set by the
                // diagnostic observer and not the intent's id.
                val diagId = push.data.diagId
                // Check if notification receives the expected data.
                if (diagId == viewModel.diagId) {

                    // Refetches only after a previous diagnostic load has completed;
                    // refresh is true here, unlike the first load.
                    if (viewModel.userDiagnosticStep.value == UserHealthDetailViewModel.DiagnosticStepType.GOT_DIAGNOSTIC_DATA) {
                        // Get diagnostic data again.
                        viewModel.getDiagnosticData(
                            context = this,
                            userId = viewModel.userId,
                            diagId = viewModel.diagId,
                            refresh = true
                        )
                    }
                }
            }
        }
    }
    // ===================================================
}
