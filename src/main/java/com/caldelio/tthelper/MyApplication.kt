/*
 * Keeps the application context in a static field, set at start, for code without a Context.
 */
package com.caldelio.tthelper

import android.app.Application
import android.content.Context

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }

    companion object {
        lateinit var context: Context
    }
}
