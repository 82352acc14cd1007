/*
 * Lets the user view and edit the search keyword stored for one content category of an elder user,
 * then upload it. onCreate reads the elder and category ids from the intent and calls getDbData,
 * which loads the server and user records and fills the shared request header. On a fresh start,
 * getDbData then schedules getSearchKeyword, which puts the fetched keyword into the text field;
 * the toolbar save icon calls saveSearchKeyword, which uploads the text and closes the screen on
 * success. keywordState gates both requests, so a fetch starts only from state 0 and a save only
 * from state 2. When the activity is recreated, the state and the text travel through the instance
 * bundle instead.
 */
package com.gartenex.dinsowmini.activity.elder.content

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.DsmnUtility
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.data.DsmnCountryInfo
import com.gartenex.dinsowmini.core.data.DsmnServer
import com.gartenex.dinsowmini.core.data.DsmnUser
import com.gartenex.dinsowmini.lib.api.ApiError
import com.gartenex.dinsowmini.lib.api.ApiErrorCallback
import com.gartenex.dinsowmini.lib.api.ApiRequestHeader
import com.gartenex.dinsowmini.lib.api.elders.config.GetYouTubeSearchKeywordOfContentCallback
import com.gartenex.dinsowmini.lib.api.elders.config.UploadYouTubeSearchKeywordOfContentCallback
import com.gartenex.dinsowmini.lib.api.elders.config.data.GetYouTubeSearchKeywordOfContentRes
import com.gartenex.dinsowmini.lib.api.elders.config.data.UploadYouTubeSearchKeywordRes
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess
import com.gartenex.dinsowmini.repository.ElderConfigRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class EditContentSearchKeywordActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    /**
     * Created on the main looper. Callback results reach the views only through posts to this
     * handler, so view changes run on the main thread whichever thread delivers the callback.
     */
    lateinit var uiHandler: Handler
    private var keywordEditText: EditText? = null
    private var actionBarSaveImage: ImageView? = null
    /**
     * Stays null until getDbData succeeds, and getSearchKeyword refuses to run while it or user is
     * null.
     */
    private var server: DsmnServer? = null
    private var user: DsmnUser? = null
    // 0: not loaded, 1: loading, 2: loaded, 3: saving
    private var keywordState = 0
    // 0: not loaded, 1: loading, 2: loaded
    private var dbState = 0
    /**
     * This and the next two ids are filled in onCreate from intent extras that must be present.
     */
    private var elderUserId = ""
    private var categoryId = ""
    private var categoryTitle = ""
    private var apiRequestHeader: ApiRequestHeader = ApiRequestHeader()
    /**
     * Holds the last fetched text, or the text read just before a save or a state save, so it can
     * be written back into the field after recreation.
     */
    private var searchKeyword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_content_search_keyword)

        val funcName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate")

        uiHandler = Handler(Looper.getMainLooper())

        keywordEditText = findViewById(R.id.content_search_keyword_edittext)

        val bundle = intent.extras
        // The double-bang calls make the activity throw at startup if the extras, or any of the
        // three keys, are missing.
        elderUserId = bundle!!.getString(BUNDLE_KEY_ELDER_USER_ID)!!
        Logger.d(funcName + "elder-user-id=" + elderUserId)
        categoryId = bundle.getString(BUNDLE_KEY_CATEGORY_ID)!!
        Logger.d(funcName + "category-id=" + categoryId)
        categoryTitle = bundle.getString(BUNDLE_KEY_CATEGORY_TITLE)!!
        Logger.d(funcName + "category-title=" + categoryTitle)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            Logger.d(funcName + "set up button.")
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
            toolbar.findViewById<TextView>(R.id.toolbar_title_textview).text = categoryTitle
            actionBarSaveImage = toolbar.findViewById(R.id.toolbar_save_image)
            // Taps are ignored unless keywordState is 2, so clicking while loading or saving
            // starts nothing.
            actionBarSaveImage?.setOnClickListener{
                saveSearchKeyword()
            }
        }

        // With a saved state, the delayed fetch is skipped. onRestoreInstanceState runs after
        // onCreate, once server and user are loaded, and decides there whether to fetch again.
        if (savedInstanceState == null) {
            getDbData(false)
        } else {
            getDbData(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Reads the live field so unsaved edits survive recreation, not just the last fetched
        // value.
        searchKeyword = keywordEditText!!.text.toString()
        outState.putInt(BUNDLE_KEY_KEYWORD_STATE, keywordState)
        outState.putString(BUNDLE_KEY_SEARCH_KEYWORD, searchKeyword)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // A request that was running belonged to the old instance and will not update this one. So
        // loading (1) becomes 0 and is fetched again, and saving (3) becomes 2 so the user can
        // press save again.
        keywordState = when (val saved = savedInstanceState.getInt(BUNDLE_KEY_KEYWORD_STATE)) {
            1 -> 0
            3 -> 2
            else -> saved
        }
        searchKeyword = savedInstanceState.getString(BUNDLE_KEY_SEARCH_KEYWORD, "")
        // A saved state of 0 or 1 means the keyword never arrived, so it is fetched again. Any other
        // state restores the text kept in the bundle without a server call.
        if (keywordState == 0) {
            getSearchKeyword()
        } else {
            uiHandler.post {
                keywordEditText?.setText(searchKeyword)
            }
        }
    }

    /**
     * Runs only while dbState is 0, so a second call after success does nothing. A DsmnException
     * puts dbState back to 0 and leaves server and user as the calls left them.
     */
    private fun getDbData(hasSavedState: Boolean) {
        if (dbState == 0) {
            dbState = 1
            val info = DsmnCountryInfo.create(this)
            try {
                server = DsmnDbDataAccess.getServer(this, info.countryCode, info.timezoneOffset)
                user = DsmnDbDataAccess.getUser(this)
                apiRequestHeader.appVersion = "3.1.10"
                apiRequestHeader.token = user!!.currentExtUserId
                apiRequestHeader.extUserId = user!!.currentExtUserId
                apiRequestHeader.extUserType = user!!.userDetail.currentUserTokenType
                dbState = 2
                // Only a fresh start with no keyword yet schedules the fetch, 200 ms later, on the
                // looper of the calling thread, which is the main thread when called from
                // onCreate.
                if (!hasSavedState && keywordState == 0) {
                    Handler(Looper.myLooper()).postDelayed( { this.getSearchKeyword() }, 200)
                }
            } catch (ex: DsmnException) {
                dbState = 0
                Logger.e(CLASSNAME, "getDbData", "database error.", ex)
            }
        }
    }

    /**
     * Silently does nothing unless the keyword is unloaded and both database records are present.
     */
    private fun getSearchKeyword() {
        if (keywordState == 0 && server != null && user != null) {
            keywordState = 1

            // Save stays disabled while loading, so the empty field cannot be uploaded over the
            // stored keyword.
            uiHandler.post {
                actionBarSaveImage?.isEnabled = false
            }

            val funcName = "getSearchKeyword"
            Logger.d(CLASSNAME, funcName, "try to get search keyword")

            ElderConfigRepository(this).getYouTubeSearchKeywordOfContentCallback(
                server!!.serviceServer,
                apiRequestHeader,
                elderUserId,
                categoryId,
                object : ApiErrorCallback {
                    override fun onApiError(apiError: ApiError?) {
                        // Going back to 0 allows a later fetch. The icon is re-enabled, but
                        // saveSearchKeyword ignores taps until a fetch succeeds.
                        keywordState = 0
                        Logger.e(CLASSNAME, funcName, String.format("http-status: %d, code: %s, message: %s"  , apiError?.httpStatus, apiError?.code, apiError?.message))
                        uiHandler.post {
                            actionBarSaveImage?.isEnabled = true
                        }
                    }
                },
                object : GetYouTubeSearchKeywordOfContentCallback {
                    override fun onGetYouTubeSearchKeywordOfContent(resObj: GetYouTubeSearchKeywordOfContentRes) {
                        keywordState = 2
                        // Only the first uploaded-contents entry is used, and an empty list would
                        // throw here.
                        searchKeyword = resObj.youtubeConfigs.uploadedContents[0].searchKeyword
                        Logger.d(CLASSNAME, funcName, String.format("keyword: %s", searchKeyword))
                        uiHandler.post {
                            keywordEditText?.setText(searchKeyword)
                            actionBarSaveImage?.isEnabled = true
                        }
                    }
                })
        }
    }

    /**
     * Moving to 3 before the request starts blocks a second tap from sending a duplicate upload.
     */
    private fun saveSearchKeyword() {
        if (keywordState == 2) {
            keywordState = 3
            val funcName = "saveSearchKeyword"

            // Disabling the icon, reading the field and starting the upload all happen inside one
            // main-thread post, so the text sent is the text shown at that moment.
            uiHandler.post {
                actionBarSaveImage?.isEnabled = false
                searchKeyword = keywordEditText!!.text.toString()
                Logger.d(CLASSNAME, funcName, "keyword: $searchKeyword")

                ElderConfigRepository(this).uploadYouTubeSearchKeywordOfContentCallback(
                    server!!.serviceServer,
                    apiRequestHeader,
                    elderUserId,
                    categoryId,
                    searchKeyword,
                    object : ApiErrorCallback {
                        override fun onApiError(apiError: ApiError?) {
                            // A failed upload returns to 2 and re-enables the icon, leaving the
                            // user's text in the field for another try.
                            keywordState = 2
                            Logger.e(CLASSNAME, funcName, String.format("http-status: %d, code: %s, message: %s", apiError?.httpStatus, apiError?.code, apiError?.message))
                            uiHandler.post {
                                actionBarSaveImage?.isEnabled = true
                            }
                        }
                    },
                    object : UploadYouTubeSearchKeywordOfContentCallback {
                        override fun onUploadYouTubeSearchKeywordOfContent(resObj: UploadYouTubeSearchKeywordRes) {
                            // On success the activity closes. The state reset only matters if a
                            // posted finish has not yet run.
                            keywordState = 2
                            Logger.d(CLASSNAME, funcName, "upload keyword success.")
                            uiHandler.post {
                                actionBarSaveImage?.isEnabled = true
                                finish()
                            }
                        }
                    }
                )
            }
        }
    }

    companion object {
        private const val CLASSNAME = "EditContentSearchKeywordActivity"
        const val BUNDLE_KEY_ELDER_USER_ID : String = "elder_user_id"
        const val BUNDLE_KEY_CATEGORY_ID : String = "category_id"
        const val BUNDLE_KEY_CATEGORY_TITLE : String = "category_title"
        /**
         * This and the next key are used only for the instance-state bundle, not for the launching
         * intent.
         */
        const val BUNDLE_KEY_KEYWORD_STATE : String = "keyword_state"
        const val BUNDLE_KEY_SEARCH_KEYWORD : String = "search_keyword"
    }
}
