/*
 * Tests how the crash handler set up at app start routes an uncaught exception. handler() first
 * installs a recording lambda as the default handler, so any exception passed on lands in
 * previous. After each test, restore brings back the default handler captured in before. The
 * outcomes are told apart by whether previous got the exception and by how far ahead the main
 * looper's next task is.
 */
package com.tencent.bugly.bugly_crash

import android.os.Looper
import android.os.SystemClock
import com.tencent.bugly.proguard.aa
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class YogaUncaughtExceptionHandlerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Read when JUnit builds the test instance, before any handler() call replaces it, so it is
     * the handler the app installed.
     */
    private val before = Thread.getDefaultUncaughtExceptionHandler()
    private val previous = mutableListOf<Throwable>()

    private fun handler(foreground: Boolean): YogaUncaughtExceptionHandler {
        if (foreground) aa.a(context).a(1, true)
        // Installed before the handler below is configured, so it is the default that handler
        // finds and, in the main-thread case, passes the exception to.
        Thread.setDefaultUncaughtExceptionHandler { _, ex -> previous.add(ex) }
        return YogaUncaughtExceptionHandler().apply { setDefaultUncaughtExceptionHandler(context) }
    }

    /** How long after now the main looper's next task runs. */
    private fun nextTaskDelay() = shadowOf(Looper.getMainLooper()).nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis()

    @After
    fun restore() {
        aa.a(context).a(1, false)
        Thread.setDefaultUncaughtExceptionHandler(before)
    }

    @Test
    fun appStartInstallsTheHandler() {
        assertTrue(before is YogaUncaughtExceptionHandler)
    }

    @Test
    fun foregroundCrashOnMainGoesToThePreviousHandler() {
        val ex = RuntimeException("main")
        handler(true).uncaughtException(Looper.getMainLooper().thread, ex)
        assertEquals(listOf(ex), previous)
    }

    @Test
    fun foregroundCrashOnWorkerIsReportedAndTheProcessGoesOn() {
        handler(true).uncaughtException(Thread("worker"), RuntimeException("worker"))
        assertTrue(previous.isEmpty())
        assertTrue(nextTaskDelay() != 3000L)
    }

    @Test
    fun backgroundCrashEndsTheProcessThreeSecondsLater() {
        val handler = handler(false)
        // on the crashed worker itself, which has no Looper
        thread { handler.uncaughtException(Thread.currentThread(), RuntimeException("background")) }.join()
        assertTrue(previous.isEmpty())
        // the kill is scheduled, not run
        assertEquals(3000L, nextTaskDelay())
    }
}
