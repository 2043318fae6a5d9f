/*
 * Builds SettingsViewModel with its database and preference dependencies, because the view model
 * has no no-argument constructor for the default provider.
 */
package com.garvarex.saul.mundomanga3.settingsActivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.garvarex.saul.mundomanga3.database.AppDatabase
import com.garvarex.saul.mundomanga3.lib.utils.PreferenceUtils

class SettingsViewModelFactory(
    private val appDatabase: AppDatabase,
    private val preferenceUtils: PreferenceUtils
) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Any other requested class fails with IllegalArgumentException.
        return if (modelClass.isAssignableFrom(SettingsViewModel::class.java)) {
            SettingsViewModel(appDatabase, preferenceUtils) as T
        } else throw IllegalArgumentException("Unknown ViewModel class")
    }
}
