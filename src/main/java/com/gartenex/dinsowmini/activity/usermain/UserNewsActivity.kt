/*
 * Shows a web news page for the user, loaded from the configured server base URL with the device's
 * current language code as the last path segment. Tapping the "next" text opens UserMainActivity
 * and closes this screen. The toolbar's up arrow only closes it.
 */
package com.gartenex.dinsowmini.activity.usermain

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.DsmnConfig
import java.util.Locale

class UserNewsActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_news)

        // Appbar
        setSupportActionBar(findViewById<Toolbar>(R.id.user_news_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false); // Hides the app name

        // Set listeners
        findViewById<TextView>(R.id.user_news_next_textview).setOnClickListener {
            displayUserModeMainActivity()
        }

        // Render web content
        findViewById<WebView>(R.id.user_news_webview).loadUrl( "${DsmnConfig.CONFIG_SERVICE_BASE_URL_SERVERS}/api/v2/news/user/${Locale.getDefault().language}" )

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            // The up arrow enabled in onCreate arrives here as android.R.id.home.
            android.R.id.home -> {
                closeActivity()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun closeActivity() {
        finish()
    }
    private fun displayUserModeMainActivity() {
        startActivity(Intent(this, UserMainActivity::class.java ))
        // Finishing after starting UserMainActivity removes the news screen from the back stack,
        // so Back from the main screen does not return here.
        finish()
    }
}
