/*
 * Process-wide setup when the application starts, before any activity: registers
 * SelvirelDisplayManager, configures QiYuUnicorn and installs a default uncaught-exception
 * handler.
 */
package com.obvonix.musclefitness

import android.app.Application
import com.tencent.bugly.bugly_crash.YogaUncaughtExceptionHandler
import component.qiyukf.QiYuUnicorn
import selvirel.SelvirelDisplayManager

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        SelvirelDisplayManager.register(this, true)
        QiYuUnicorn.config(this)
        YogaUncaughtExceptionHandler.getInstance().setDefaultUncaughtExceptionHandler(this)
    }
}
