/*
 * Lets the user view and edit four general-reminder notification switches for one elder user,
 * whose id comes from the launching intent. On creation it reads the app version name and asks the
 * view model to load the settings. When queryDataReady turns true, the switches are filled from
 * viewModel.elderNotifySettings. The toolbar save image builds a new UserElderNotifySettings from
 * the switches and hands it to viewModel.saveData, and when saveDataReady turns true the activity
 * finishes. All UI coroutines run in the activity's own MainScope, which is cancelled in
 * onDestroy.
 */
package com.gartenex.dinsowmini.activity

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.api.users.res.UserElderNotifySettings
import com.gartenex.dinsowmini.lib.utils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Delegating to MainScope ties every launch here to the main thread and to the cancel() call in
 * onDestroy.
 */
class ElderNotifySettingsActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    companion object {
        const val CLASSNAME: String = "ElderNotifySettingsActivity"
        const val BUNDLE_KEY_ELDER_USER_ID: String = "elder_user_id"
    }

    /**
     * Stays empty if the extra is missing, because of the default passed to getString.
     */
    private var elderUserId: String = ""

    /**
     * Assigned in onCreate before any observer or listener can read it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: ElderNotifySettingsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elder_notify_settings)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The save listener is attached only inside this block, so without a support action bar
        // saving cannot be triggered.
        supportActionBar?.let {
            // Customize toolbar image button handle
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
            val toolbar_save: ImageView = toolbar.findViewById(R.id.toolbar_save_image)
            toolbar_save.setOnClickListener { v ->
                saveElderNotifySettings()
            }
        }

        // The !! throws NullPointerException if the activity is started with no extras at all.
        val extras = intent.extras!!
        elderUserId = extras.getString(BUNDLE_KEY_ELDER_USER_ID, "")

        // Get VM from the factory
        viewModel = ViewModelProvider(this, ElderNotifySettingsViewModelFactory(this)).get(ElderNotifySettingsViewModel::class.java)
        // State observers of the query data
        viewModel.queryDataReady.observe(this, Observer { queryDataReady ->
            val logKey: String = LogUtils.formatLogKey(CLASSNAME, "observe_queryDataReady")
            // A false value is ignored, so only a finished query updates the screen.
            if (queryDataReady) {
                Logger.d("$logKey query data finish.")
                Logger.d("$logKey enabled: ${viewModel.elderNotifySettings.generalReminderNormal.isEnabled}")
                Logger.d("$logKey alerted: ${viewModel.elderNotifySettings.generalReminderNormal.alerted}")
                Logger.d("$logKey acknowledged: ${viewModel.elderNotifySettings.generalReminderNormal.acknowledged}")
                Logger.d("$logKey not acknowledged: ${viewModel.elderNotifySettings.generalReminderNormal.notAcknowledged}")
                // display notify settings
                displayElderNotifySettings()
                // displayElderNotifySettings posts its work with launch(Dispatchers.Main), so this
                // call runs before the switches are actually set.
                viewModel.clearQueryDataState()
            }
        })
        // State observers of the save data
        viewModel.saveDataReady.observe(this, Observer { saveDataReady ->
            val logKey: String = LogUtils.formatLogKey(CLASSNAME, "observe_saveDataReady")
            // Only a true value finishes the activity; false leaves the screen open.
            if (saveDataReady) {
                Logger.d("$logKey save data finish.")
                // Posted rather than called directly, so if the scope is cancelled in onDestroy
                // first, finish is dropped.
                launch(Dispatchers.Main) {
                    // finish activity
                    finish()
                }
            }
        })

        val normal_reminder_switch: Switch = findViewById(R.id.elder_notify_setting_normal_reminder_switch) as Switch
        normal_reminder_switch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (viewModel.stepType == ElderNotifySettingsViewModel.ProcessStepType.WAIT_FOR_SAVING) {
                if (isChecked) {
                    // Do nothing.
                } else {
                    // Turning the main switch off clears all three sub-switches. Turning it on
                    // leaves them as they were.
                    launch(Dispatchers.Main) {
                        findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_alert_switch).isChecked = false
                        findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_ok_pressed_switch).isChecked = false
                        findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_cancel_pressed_switch).isChecked = false
                    }
                }
            }
        }

        // Get app version name.
        try {
            val context = this
            // If the package lookup throws NameNotFoundException, getData is never called and the
            // switches keep their layout defaults.
            val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            // get user data begin.
            viewModel.getData(versionName, elderUserId)
        } catch (e: PackageManager.NameNotFoundException) {
            // Fail to get app version.
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in onCreate acts like back, leaving without saving.
        if (item.itemId == android.R.id.home) {
             onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Cancels pending coroutines, such as queued switch updates or finish, before the activity
        // is torn down.
        cancel()
        super.onDestroy()
    }

    /**
     * Reads the switches inside a main-thread coroutine and always builds a fresh settings object.
     * For example, main on, alert on, OK-pressed off and cancel-pressed on gives isEnabled true,
     * alerted true, acknowledged false and notAcknowledged true.
     */
    private fun saveElderNotifySettings() {
        val logKey: String = LogUtils.formatLogKey(CLASSNAME, "saveElderNotifySettings")
        launch(Dispatchers.Main) {
            val elderNotifySettings = UserElderNotifySettings()
            Logger.d("$logKey enabled: ${findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_switch).isChecked}")
            Logger.d("$logKey alerted: ${findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_alert_switch).isChecked}")
            Logger.d("$logKey acknowledged: ${findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_ok_pressed_switch).isChecked}")
            Logger.d("$logKey not acknowledged: ${findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_cancel_pressed_switch).isChecked}")
            if (findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_switch).isChecked) {
                elderNotifySettings.generalReminderNormal.isEnabled = true
                elderNotifySettings.generalReminderNormal.alerted = findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_alert_switch).isChecked
                elderNotifySettings.generalReminderNormal.acknowledged = findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_ok_pressed_switch).isChecked
                elderNotifySettings.generalReminderNormal.notAcknowledged = findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_cancel_pressed_switch).isChecked
            } else {
                // With the main switch off, all four values are saved as false, whatever the
                // sub-switches show.
                elderNotifySettings.generalReminderNormal.isEnabled = false
                elderNotifySettings.generalReminderNormal.alerted = false
                elderNotifySettings.generalReminderNormal.acknowledged = false
                elderNotifySettings.generalReminderNormal.notAcknowledged = false
            }
            Logger.d("$logKey save data to service.")
            // Completion is reported through saveDataReady, whose observer then closes the
            // activity.
            viewModel.saveData(elderNotifySettings)
        }
    }

    /**
     * Mirrors the save logic in reverse: a disabled reminder turns all four switches off, even if
     * the stored sub-values are true.
     */
    private fun displayElderNotifySettings() {
        launch(Dispatchers.Main) {
            if (viewModel.elderNotifySettings.generalReminderNormal.isEnabled) {
                findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_switch).setChecked(true);
                findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_alert_switch).setChecked(viewModel.elderNotifySettings.generalReminderNormal.alerted);
                findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_ok_pressed_switch).setChecked(viewModel.elderNotifySettings.generalReminderNormal.acknowledged);
                findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_cancel_pressed_switch).setChecked(viewModel.elderNotifySettings.generalReminderNormal.notAcknowledged);
            } else {
                findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_switch).setChecked(false);
                findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_alert_switch).setChecked(false);
                findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_ok_pressed_switch).setChecked(false);
                findViewById<Switch>(R.id.elder_notify_setting_normal_reminder_cancel_pressed_switch).setChecked(false);
            }
        }
    }
}
