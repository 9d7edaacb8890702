/*
 * Runs a fixed setup order in onCreate and hands layout, data and event wiring to subclasses
 * through four abstract hooks. beforeOncreate runs before getService and appPreferences are
 * assigned, so reading them there throws; initData and initEvent run after setContentView, so
 * views from getLayoutRes exist.
 */
package com.sollemex.puzzlegame.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.StrictMode

import androidx.appcompat.app.AppCompatActivity

import com.sollemex.puzzlegame.api.GetService
import com.sollemex.puzzlegame.utils.AppPreferences

abstract class BaseActivity : AppCompatActivity() {
    var savedInstanceState: Bundle? = null
    /**
     * JvmName renames the generated getter so it does not clash on the JVM with the explicit
     * getAppPreferences function below.
     */
    @get:JvmName("appPreferences") lateinit var appPreferences: AppPreferences
    fun getAppPreferences() = appPreferences
    var mContext: Context = this@BaseActivity

    @get:JvmName("getService") lateinit var getService: GetService
    fun getGetService() = getService
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT > 9) {
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }
        this.savedInstanceState = savedInstanceState
        beforeOncreate()
        getService = GetService()
        appPreferences = AppPreferences(mContext)
        setContentView(getLayoutRes())
        initData()
        initEvent()
    }

    abstract fun beforeOncreate()
    abstract fun getLayoutRes(): Int
    abstract fun initData()
    abstract fun initEvent()
}
