/*
 * Creates a GetService and an AppPreferences built on the host activity in onCreate; both are
 * lateinit, so subclasses must not read them before super.onCreate runs.
 */
package com.sollemex.puzzlegame.base

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.sollemex.puzzlegame.api.GetService
import com.sollemex.puzzlegame.utils.AppPreferences

@Suppress("DEPRECATION")
abstract class BaseFragment : Fragment() {

    @get:JvmName("appPreferences") lateinit var appPreferences: AppPreferences
    fun getAppPreferences() = appPreferences

    @get:JvmName("getService") lateinit var getService: GetService
    fun getGetService() = getService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getService = GetService()
        appPreferences = AppPreferences(activity)
    }
}
