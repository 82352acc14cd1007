/*
 * Shows the signed-in user's list of health diagnostics, loaded in steps by
 * UserHealthHistoryViewModel. The userStep observer asks for user data; the userEntities observer
 * then asks for diagnostics for the first user, and the userDiagnosticEntities observer fills the
 * adapter once the diagnostic step reaches GOT_DIAGNOSTIC_DATA. A swipe refresh and an EventBus
 * nose prediction push both reload with getDiagnosticData(..., true), and isRefreshUserDiagnostic
 * keeps them from overlapping. Tapping a row opens UserHealthDetailActivity for that row's diagId.
 */
package com.gartenex.dinsowmini.activity.userhealth

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnUserDiagnostic
import com.gartenex.dinsowmini.lib.push.Push
import com.gartenex.dinsowmini.lib.push.PushUserAiNosePredictionResult
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.dinsowmini.view.RecyclerViewItemDecoration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The activity is its own CoroutineScope through MainScope, so the bare launch calls below belong
 * to it and are cancelled together in onDestroy.
 */
class UserHealthHistoryActivity : AppCompatActivity(), CoroutineScope by MainScope () {

    companion object {
        private const val CLASSNAME: String = "UserHealthHistoryActivity"
    }

    private lateinit var recyclerViewAdapter: UserHealthHistoryAdapter
    private lateinit var viewModel : UserHealthHistoryViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_health_history)

        //setup toolbar
        val toolbar: Toolbar = findViewById(R.id.user_health_history_toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The observers below read and compare this view model's step values, so it must exist
        // before any of them is registered.
        viewModel = ViewModelProvider(this).get(UserHealthHistoryViewModel::class.java)

        //setup normal recyclerview
        findViewById<RecyclerView>(R.id.user_health_history_recyclerview).setItemAnimator(
            DefaultItemAnimator()
        )
        findViewById<RecyclerView>(R.id.user_health_history_recyclerview).addItemDecoration(
            RecyclerViewItemDecoration(this@UserHealthHistoryActivity, LinearLayout.VERTICAL))

        recyclerViewAdapter = UserHealthHistoryAdapter(this@UserHealthHistoryActivity, object : UserHealthHistoryAdapterListener{
            override fun onUserHealthHistoryAdapterItemClicked(
                position: Int,
                data: DbEntityDsmnUserDiagnostic
            ) {
                // Only the row's diagId is passed on; the position argument is not used.
                displayUserHealthDetail(data.diagId)
            }
        })

        findViewById<RecyclerView>(R.id.user_health_history_recyclerview).adapter = recyclerViewAdapter

        findViewById<SwipeRefreshLayout>(R.id.user_health_history_swiperefresh).setColorSchemeColors(
            ResourcesCompat.getColor(this@UserHealthHistoryActivity.resources, R.color.colorPrimary, null)
        )

        findViewById<SwipeRefreshLayout>(R.id.user_health_history_swiperefresh).setOnRefreshListener(
            SwipeRefreshLayout.OnRefreshListener {
                // A new refresh starts only when none is running and the first load has finished.
                // In every other case the spinner is switched off at once, because only the
                // userDiagnosticEntities observer would clear it later, and that happens only when
                // a refresh flag was set.
                if (!viewModel.isRefreshUserDiagnostic) {
                    if (viewModel.userDiagnosticStep.value == UserHealthHistoryViewModel.DiagnosticStepType.GOT_DIAGNOSTIC_DATA) {
                        viewModel.getDiagnosticData(this@UserHealthHistoryActivity, viewModel.userId, true)
                    } else {
                        findViewById<SwipeRefreshLayout>(R.id.user_health_history_swiperefresh).isRefreshing = false
                    }
                } else {
                    findViewById<SwipeRefreshLayout>(R.id.user_health_history_swiperefresh).isRefreshing = false
                }
            }
        )


        viewModel.userStep.observe(this, Observer {
            // Only the INITIALIZE step starts work here: it shows the loading panel and requests
            // the user record. Later step values fall through without action.
            if (it == UserHealthHistoryViewModel.UserStepType.INITIALIZE) {
                showLoadingView(true, false)
                viewModel.getUserData(this@UserHealthHistoryActivity)
            }
        })

        viewModel.userEntities.observe(this, Observer {
            val currentLog = LogUtils.formatLogKey(CLASSNAME, "observe_userEntities")
            // Only the first entity's userId is used. Diagnostics are requested just once, while
            // the diagnostic step is still INITIALIZE, so later updates to the user list do not
            // reload them.
            if (it.isNotEmpty()) {
                Logger.d(currentLog + " user-id: " + it[0].userId)
                if (viewModel.userDiagnosticStep.value == UserHealthHistoryViewModel.DiagnosticStepType.INITIALIZE) {
                    Logger.d(currentLog + " get diagnostic data.")
                    viewModel.getDiagnosticData(this, it[0].userId, false)
                }
            } else {
                // An empty list is treated as missing user data only after the user step says the
                // lookup has finished. Any empty value that arrives before that is ignored.
                if (viewModel.userStep.value == UserHealthHistoryViewModel.UserStepType.GOT_USER_DATA) {
                    Logger.e(currentLog + " not found user data.")
                    showLoadingView(false, true)
                    // The 500 ms delay leaves the no-data panel on screen briefly before the
                    // activity finishes. This runs in GlobalScope, so the cancel() in onDestroy
                    // does not stop it.
                    GlobalScope.launch {
                        delay(500)
                        closeActivity()
                    }
                }
            }
        })

        viewModel.userDiagnosticEntities.observe(this, Observer {
            val currentLog = LogUtils.formatLogKey(CLASSNAME, "observe_userDiagnosticEntities")
            // Lists that arrive before the diagnostic step reaches GOT_DIAGNOSTIC_DATA are
            // dropped, so the adapter never shows partial data.
            if (viewModel.userDiagnosticStep.value ==
                UserHealthHistoryViewModel.DiagnosticStepType.GOT_DIAGNOSTIC_DATA) {

                Logger.d(currentLog + " total list: " + it.size)

                recyclerViewAdapter.submitList(it)

                // finishRefresh clears the view model's refresh flag so that the next swipe or
                // push can start another reload. Without it, every later refresh would be turned
                // away by the guards.
                if (viewModel.isRefreshUserDiagnostic) {
                    viewModel.finishRefresh()
                    findViewById<SwipeRefreshLayout>(R.id.user_health_history_swiperefresh).isRefreshing = false
                }

                // An empty result shows the no-data panel instead of an empty list. For example, a
                // refresh that returns 0 items hides the RecyclerView.
                if (it.isNotEmpty()) {
                    showLoadingView(false, false)
                } else {
                    showLoadingView(false, true)
                }
            }
        })


    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity becomes visible again, and EventBus rejects a second
        // registration of the same subscriber. The subscription is removed only in onDestroy, so
        // pushes still arrive while the activity is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Cancelling the MainScope drops any pending showLoadingView or displayUserHealthDetail
        // jobs before the views go away.
        cancel()
        super.onDestroy()
    }

    /**
     * There are three panel states. show=true means loading whatever noData is; show=false with
     * noData=true shows the empty panel; show=false with noData=false shows the list. Exactly one
     * of the three views is visible afterwards.
     */
    private fun showLoadingView(show: Boolean, noData: Boolean) {
        if (show) {
            launch(Dispatchers.Main) {
                //show loading panel and hide list view
                findViewById<RecyclerView>(R.id.user_health_history_recyclerview).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.no_data_panel).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.loading_panel).visibility = View.VISIBLE
            }
        } else {
            launch(Dispatchers.Main) {
                if (noData) {
                    findViewById<RecyclerView>(R.id.user_health_history_recyclerview).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.no_data_panel).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.loading_panel).visibility = View.GONE
                } else {
                    //hide loading panel and show list view
                    findViewById<ConstraintLayout>(R.id.no_data_panel).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.loading_panel).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.user_health_history_recyclerview).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The detail screen reads the diagnostic id from the "diag_id" extra. It is started in a
     * coroutine on the main dispatcher, so it is skipped if the scope has already been cancelled.
     */
    private fun displayUserHealthDetail(diagId: String) {
        launch (Dispatchers.Main){
            val intent = Intent(this@UserHealthHistoryActivity, UserHealthDetailActivity::class.java)
            intent.putExtra("diag_id", diagId)
            startActivity(intent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow, enabled in onCreate, closes this screen instead of
            // navigating to a parent activity.
            android.R.id.home -> {
                closeActivity()
                true
            }
            else -> {
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Public so that the GlobalScope coroutine in the userEntities observer can call it.
     */
    fun closeActivity() {
        finish()
    }

    /**
     * A nose prediction result reloads the history with the same call the swipe refresh makes, but
     * only after the first load has finished and while no refresh is running. All other push types
     * are ignored.
     */
    @Subscribe
    fun onEvent(push: Push) {
        // This push path passes the same refresh flag as a swipe, so the userDiagnosticEntities
        // observer later calls finishRefresh and resets the spinner here too, even though no swipe
        // started it.
        when (push) {
            is PushUserAiNosePredictionResult -> {
                if (!viewModel.isRefreshUserDiagnostic && viewModel.userDiagnosticStep.value ==
                    UserHealthHistoryViewModel.DiagnosticStepType.GOT_DIAGNOSTIC_DATA) {
                    viewModel.getDiagnosticData(this, viewModel.userId, true)
                }
            }
            else ->{}
        }
    }
}
