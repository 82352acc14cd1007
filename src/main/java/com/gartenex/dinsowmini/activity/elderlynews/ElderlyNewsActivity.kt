/*
 * Shows an elderly-news page in a WebView, loaded from the server's news endpoint for the device's
 * language. The toolbar's Up arrow only closes this screen, while the "next" text opens
 * DsmnMainActivity and closes this one. For example, with a French default locale the page loaded
 * is the base URL plus "/api/v2/news/elderly/fr".
 */
package com.gartenex.dinsowmini.activity.elderlynews

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.activity.DsmnMainActivity
import com.gartenex.dinsowmini.core.DsmnConfig
import java.util.Locale

class ElderlyNewsActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_elderly_news)

        val toolbar = findViewById<Toolbar>(R.id.elderly_news_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        findViewById<TextView>(R.id.elderly_news_next_textview).setOnClickListener {
            displayElderlyModeMainActivity()
        }

        val webview = findViewById<WebView>(R.id.elderly_news_webview)

        // Locale.language is the lowercase ISO 639 code, such as "en" for both en_US and en_GB, so
        // the region never reaches the URL.
        val language = Locale.getDefault().language

        webview.loadUrl(DsmnConfig.CONFIG_SERVICE_BASE_URL_SERVERS + "/api/v2/news/elderly/${language}")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The Up arrow arrives as android.R.id.home because setDisplayHomeAsUpEnabled(true) is
            // set in onCreate; it only finishes this activity.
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

    private fun displayElderlyModeMainActivity() {
        val intent = Intent(this, DsmnMainActivity::class.java)
        startActivity(intent)

        // Finishing after startActivity takes this screen off the back stack, so Back from the
        // main screen does not return here.
        finish()
    }
}
