/*
 * Hosts the user's main screen: a toolbar, a four-page ViewPager2 and a TabLayout tied to it. A
 * UserMainViewModel drives data loading. When its step reports INITIALIZE, the activity asks it to
 * fetch user data. When the fetched user list comes back empty after the step has reached
 * GOT_USER_DATA, the activity finishes. The pager takes its fragments from UserMainPagerAdapter,
 * while the mediator and the tab listener here supply each tab's text and icons by position, so
 * all three must agree on the page order.
 */
package com.gartenex.dinsowmini.activity.usermain

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class UserMainActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    companion object {
        private const val CLASSNAME = "UserMainActivity"
    }

    private lateinit var viewModel               : UserMainViewModel
    private lateinit var viewPagerAdapter        : UserMainPagerAdapter
    private lateinit var viewPager               : ViewPager2
    private lateinit var tabLayout               : TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_main)

        setSupportActionBar(findViewById<Toolbar>(R.id.user_main_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Scoped to this activity, so the same view model instance and its LiveData values survive
        // configuration changes such as rotation.
        viewModel = ViewModelProvider(this).get(UserMainViewModel::class.java)

        // Observed with the activity as lifecycle owner, so the callback runs only while the
        // activity is at least started. Only the INITIALIZE step triggers a load; every other step
        // is ignored here.
        viewModel.userStep.observe(this, { stepType ->
            if (stepType == UserMainViewModel.UserStepType.INITIALIZE) {
                viewModel.getUserData(this@UserMainActivity)
            }
        })
        viewModel.userEntities.observe(this, { users ->
            val logKey = LogUtils.formatLogKey(CLASSNAME, "observe_userEntities")
            if (users.isNotEmpty()) {
                Logger.d("$logKey user-id: ${users.first().userId}")
            } else {
                // Only an empty list seen after the step has reached GOT_USER_DATA closes the
                // screen; an empty list at any other step is ignored.
                if (viewModel.userStep.value == UserMainViewModel.UserStepType.GOT_USER_DATA) {
                    closeActivity()
                }
            }
        })

        viewPagerAdapter = UserMainPagerAdapter(this)

        viewPager = findViewById(R.id.user_main_viewpager)
        viewPager.adapter = viewPagerAdapter

        tabLayout = findViewById(R.id.user_main_tabs)
        // Swaps each tab between its active and normal icon. The positions follow the same order
        // as the mediator and the pager adapter: 0 QR code, 1 health, 2 map, anything else
        // settings.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    when (tab.position) {
                        0 -> tab.icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_user_qrcode_active, null)
                        1 -> tab.icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_user_health_active, null)
                        2 -> tab.icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_user_map_active, null)
                        else -> tab.icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_user_settings_active, null)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    when (tab.position) {
                        0 -> tab.icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_user_qrcode_normal, null)
                        1 -> tab.icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_user_health_normal, null)
                        2 -> tab.icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_user_map_normal, null)
                        else -> tab.icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_user_settings_normal, null)
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // attach must run after the pager's adapter is set, because the mediator reads that
        // adapter to create one tab per page and throws if there is none. This block sets only the
        // normal icons. The listener registered above supplies the active icon when a tab is
        // selected.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            when (position) {
                0 -> {
                    tab.text = getString(R.string.caption_user_qrcode)
                    tab.icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_user_qrcode_normal, null)
                }
                1 -> {
                    tab.text = getString(R.string.caption_user_ainose_result)
                    tab.icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_user_health_normal, null)
                }
                2 -> {
                    tab.text = getString(R.string.caption_ainose_place)
                    tab.icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_user_map_normal, null)
                }
                else -> {
                    tab.text = getString(R.string.caption_main_tab_setting)
                    tab.icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_user_settings_normal, null)
                }
            }
        }.attach()
    }

    private fun closeActivity() {
        finish()
    }

}
