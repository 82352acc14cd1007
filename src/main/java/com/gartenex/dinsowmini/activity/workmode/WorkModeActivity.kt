/*
 * Work-mode home screen whose three panels open the elderly news screen, the user news screen or a
 * logout flow, with the options menu's exit item starting the same logout. Logout runs as a chain:
 * logoutProgram asks for confirmation, then logoutUserFromService reads the server and user rows
 * from the local database and calls forceLogout. On success it goes on to deleteUserFromDb, then
 * logoutUser, which clears local image folders and signs out of Facebook or Google, and finally
 * displayLoginScreen. The loggingOut flag is shared along this chain and is reset on every path
 * that ends the flow, so a new attempt can start. googleSignInClient is created in onCreate and
 * must exist before logoutUser runs.
 */
package com.gartenex.dinsowmini.activity.workmode

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.work.WorkManager

import com.gartenex.dinsowmini.DsmnResourcesUtility
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.XmppUtility
import com.gartenex.dinsowmini.activity.DsmnLoginActivity
import com.gartenex.dinsowmini.activity.elderlynews.ElderlyNewsActivity
import com.gartenex.dinsowmini.activity.usermain.UserNewsActivity
import com.gartenex.dinsowmini.core.DsmnCrypto
import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.DsmnUtility
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest
import com.gartenex.dinsowmini.core.data.DsmnUser
import com.gartenex.dinsowmini.core.service.users.DsmnUsersServiceDataAccess
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess
import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnAppData
import com.gartenex.dinsowmini.lib.utils.UserUtils
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

import java.io.File
import java.util.Locale

class WorkModeActivity : AppCompatActivity() {

    /**
     * Built in onCreate; logoutUser calls signOut on it for every token type other than the
     * Facebook one.
     */
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Set to true when the logout request starts and back to false on each failure path and in
     * displayLoginScreen; no shown code reads it.
     */
    private var loadingData = false
    /**
     * True from when the confirmation dialog is shown until the flow ends with the cancel button,
     * a dismissal of the dialog, a service or database error, or the login screen. While true, logoutProgram does nothing, so
     * dialogs do not stack.
     */
    private var loggingOut = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_mode)

        // The logout panel and the exit menu item both go through logoutProgram, so its loggingOut
        // guard covers both entry points.
        findViewById<ConstraintLayout>(R.id.work_mode_logout_panel).setOnClickListener { logoutProgram() }
        findViewById<ConstraintLayout>(R.id.work_mode_elderly_panel).setOnClickListener { displayElderlyNewsActivity() }
        findViewById<ConstraintLayout>(R.id.work_mode_user_panel).setOnClickListener { displayUserNewsActivity() }

        // Asks for email and profile scopes; logoutUser signs out through the client built from
        // these options.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestProfile()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    /**
     * No menu resource is inflated here; returning true still lets the menu be displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * Only action_exit_app is handled here and is reported as consumed; any other item is passed
     * to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem) : Boolean {
        var result = false
        when(item.itemId) {
            R.id.action_exit_app -> {
                logoutProgram()
                result = true
            }
            else -> result = super.onOptionsItemSelected(item)
        }
        return result
    }

    private fun logoutProgram() {
        // A second tap while a dialog or request is pending is ignored, so only one confirmation
        // dialog can be open.
        if(loggingOut == false) {
            val builder = AlertDialog.Builder(this)
            val inflater =
                getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view =
                inflater.inflate(R.layout.popup_ok_cancle, null)
            builder.setView(view)
            val dialog = builder.create()
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) //prevent keyboard pop over
            dialog.setView(view, 0, 0, 0, 0)
            // Touching outside the dialog or pressing back cancels it, which fires the cancel
            // listener below and clears loggingOut. Calling dismiss() from a button does not fire
            // that listener, so the cancel button clears the flag itself.
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            dialog.setOnCancelListener { loggingOut = false }
            // Full width and content height, centred; the transparent background lets the inflated
            // layout draw its own frame.
            val lp = dialog.window!!.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.CENTER
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val
                    titleTextView = view.findViewById<View>(R.id.popup_ok_cancel_title_text) as TextView
            // Only the message is shown; the title view of the shared popup layout is hidden.
            titleTextView.visibility = View.GONE
            val
                    messageTextView = view.findViewById<View>(R.id.popup_ok_cancel_messsage_text) as TextView
            messageTextView.text = getString(R.string.message_confirm_logout_program)
            val
                    negativeButton = view.findViewById<View>(R.id.popup_ok_cancel_negative_button) as TextView
            negativeButton.setTextColor(Color.parseColor("#0000ff"))
            negativeButton.text = getString(R.string.caption_cancel)
            negativeButton.setOnClickListener {
                dialog.dismiss()
                loggingOut = false
            }
            val
                    positiveButton = view.findViewById<View>(R.id.popup_ok_cancel_positive_button) as TextView
            positiveButton.setTextColor(Color.parseColor("#0000ff"))
            positiveButton.text = getString(R.string.caption_ok)
            // loggingOut is left true here because the request is now in flight; the service
            // callbacks or the database catch blocks reset it.
            positiveButton.setOnClickListener {
                logoutUserFromService()
                dialog.dismiss()
            }
            dialog.show()
            // Set after show(), and stays true until one of the reset paths runs.
            loggingOut = true
        }
    }

    private fun logoutUserFromService() {
        try {
            loadingData = true
            showProgressbar()

            // The locale country and the offset from DsmnCountryInfo together pick the server row
            // from the database.
            val countryCode = Locale.getDefault().country
            // The offset DsmnCountryInfo gives, which keys the stored server rows, e.g. "+0800".
            val timezoneOffset = DsmnCountryInfo.create(this).timezoneOffset
            Logger.d("logoutUserFromService" + "device country-code=" + countryCode)
            Logger.d("logoutUserFromService" + "device timezone-offset=" + timezoneOffset)

            // If reading the server or user row throws DsmnException, the outer catch ends the
            // flow without sending any request.
            val dsmnServer = DsmnDbDataAccess.getServer(this, countryCode, timezoneOffset)
            Logger.d("logoutUserFromService" + "database country-code=" + dsmnServer.serverCountryCode)
            Logger.d("logoutUserFromService" + "database timezone-offset=" + dsmnServer.serverTimezoneOffset)

            val dbUser = DsmnDbDataAccess.getUser(this)

            var dsmnAuthData = ""
            // If building the auth data fails with DsmnException, the error is only logged: the
            // request is still sent, and the auth data keeps its initial value when it is
            // encrypted.
            try {
                val dbAppDataList = DbDaoDsmnAppData.getAll(this)
                val userTokenType = dbUser.userDetail.currentUserTokenType
                // Only the first stored app-data row supplies the device fields.
                val deviceManufacturer = dbAppDataList[0].deviceManufacturer
                val deviceModel = dbAppDataList[0].deviceModel
                val dsmnInstallId = dbAppDataList[0].deviceUniqueKey
                dsmnAuthData = UserUtils.createUserLogoutAuthData(userTokenType, deviceManufacturer, deviceModel, dsmnInstallId)
            } catch(e : DsmnException) {
                Logger.e("logoutUserFromService" + "get application data from database fail.", e)
            }
            dsmnAuthData = DsmnCrypto.encryptData(dsmnAuthData)

            // The request carries the user's external id and token type and targets the service
            // server from the selected server row.
            val dsmnServiceRequest = DsmnServiceRequest(this,
                31313,
                "3.1.10",
                dbUser.currentExtUserId,
                dbUser.userDetail.currentUserTokenType,
                dsmnServer.serviceServer)

            // Success cancels the tagged background jobs before the user row is deleted. Failure
            // resets the flow state, logs every error field and shows a dialog for the error code.
            DsmnUsersServiceDataAccess.forceLogout(dsmnServiceRequest, dbUser.userId, dsmnAuthData,
                {_, _ ->
                    cancelJobs()
                    deleteUserFromDb()
                },
                {_,
                    errorCode,
                    errorDesc,
                    errorSource,
                    errorTrace,
                    httpStatusCode,
                    dsmnServiceError ->

                    loadingData = false
                    // Clearing these flags on failure keeps the user on this screen and lets them
                    // start logout again.
                    hideProgressbar()
                    loggingOut = false

                    Logger.e("logoutUserFromService" + "error-code=" + errorCode)
                    Logger.e("logoutUserFromService" + "error-desc=" + errorDesc)
                    Logger.e("logoutUserFromService" + "error-source=" + errorSource)
                    Logger.e("logoutUserFromService" + "error-trace=" + errorTrace)
                    Logger.e("logoutUserFromService" + "http-status-code=" + httpStatusCode)
                    Logger.e("logoutUserFromService" + "server-error=" + DsmnUtility.createServiceErrorLog(dsmnServiceError))

                    // The error code is turned into a display message; the service error object is
                    // passed along with it.
                    DsmnResourcesUtility.displayErrorMessageDialog(this, DsmnResourcesUtility.getErrorDisplayMessage(this, errorCode), dsmnServiceError)

                })
        } catch(e : DsmnException) {
            Logger.e("logoutUserFromService" + "get data from database fail.", e)
            loadingData = false
            hideProgressbar()
            loggingOut = false
        }
    }

    private fun deleteUserFromDb() {
        try {
            // deleteUser returns the removed user, which logoutUser needs to read the token type.
            // If the delete fails, the state is reset and no sign-out happens.
            val user = DsmnDbDataAccess.deleteUser(this, false)
            logoutUser(user)
        } catch(e : DsmnException) {
            Logger.e("deleteUserFromDb" + "delete user from database fail.", e)
            loadingData = false
            hideProgressbar()
            loggingOut = false
        }
    }

    private fun logoutUser(user: DsmnUser) {
        val dirPath: String = DsmnUtility.getLocalAppDirPath(this)
        val elderDirPath: String = DsmnUtility.getLocalElderDirPath(this, "")

        Logger.d("logoutUser" + "delete all data in elder directory.")
        var dir = File(elderDirPath)
        // Removes everything under the elder directory before the provider sign-out.
        DsmnUtility.deleteDirectoryRecursive(dir, 0)

        Logger.d("logoutUser" + "delete take photo file.")
        // The three image working folders sit directly under the app directory and are each
        // removed the same way.
        dir = File(dirPath + File.separator + "take_photo_jpg")
        DsmnUtility.deleteDirectoryRecursive(dir, 0)

        Logger.d("logoutUser" + "delete cropped image file.")
        dir = File(dirPath + File.separator + "cropped_image_jpg")
        DsmnUtility.deleteDirectoryRecursive(dir, 0)

        Logger.d("logoutUser" + "delete resized image file.")
        dir = File(dirPath + File.separator + "resized_image_jpg")
        DsmnUtility.deleteDirectoryRecursive(dir, 0)

        val userTokenType = user.userDetail.currentUserTokenType
        // "f" marks a facebook login
        if(userTokenType == "f") {
            Logger.d("logoutUser" + "logout from facebook.")
            LoginManager.getInstance().logOut()
            displayLoginScreen()
        } else {
            // Both branches of the completion listener run the same steps, so the login screen is
            // shown whatever the sign-out result is.
            googleSignInClient.signOut().addOnCompleteListener {task ->
                if (task.isComplete) {
                    signoutXmppConnection()
                    displayLoginScreen()
                } else {
                    signoutXmppConnection()
                    displayLoginScreen()
                }
            }
        }
    }

    private fun signoutXmppConnection() {

    }

    private fun cancelJobs() {
        // Uses the application context; the three tags are cancelled one after another.
        WorkManager.getInstance(this.applicationContext).cancelAllWorkByTag("WORKER_SYNC_USER_PUSH")
        WorkManager.getInstance(this.applicationContext).cancelAllWorkByTag("WORKER_UPDATE_PUSH_TOKEN")
        WorkManager.getInstance(this.applicationContext).cancelAllWorkByTag("WORKER_PUSH_PROCESSOR")
    }

    private fun displayElderlyNewsActivity() {
        val intent = Intent(this, ElderlyNewsActivity::class.java)
        startActivity(intent)
    }

    private fun displayUserNewsActivity() {
        val intent = Intent(this, UserNewsActivity::class.java)
        startActivity(intent)
    }

    private fun displayLoginScreen() {
        try {
            // Notifications are cancelled and the user row is deleted once more here; a
            // DsmnException from either is swallowed so the login screen still opens.
            XmppUtility.cancelAllNotifications(this)
            DsmnDbDataAccess.deleteUser(this, false)
        } catch(e : DsmnException) {
        }
        loadingData = false
        hideProgressbar()
        // Cleared before navigating, so every successful path also ends the logoutProgram guard.
        loggingOut = false

        Logger.d("displayLoginScreen" + "display login screen.")
        val intent = Intent(this, DsmnLoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes this activity and the rest of the back stack,
        // so pressing back from login cannot return to work mode.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Called in pairs with hideProgressbar along the logout flow; both bodies are empty.
     */
    private fun showProgressbar() {

    }

    private fun hideProgressbar() {

    }
}
