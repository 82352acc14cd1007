/*
 * Lets a ViewModelProvider build ElderNotifySettingsViewModel with a Context, which the
 * no-argument construction of NewInstanceFactory cannot supply.
 */
package com.gartenex.dinsowmini.activity

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ElderNotifySettingsViewModelFactory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not read, so the cast holds only when ElderNotifySettingsViewModel is the
        // class requested.
        return ElderNotifySettingsViewModel(context) as T
    }
}
