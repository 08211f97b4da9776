/*
 * Starts the manifest's MainApplication and MainActivity under Robolectric and checks the wiring
 * in MainActivity. It covers the order of channels on the messenger, one answer from each plugin
 * channel, and the FLAG_SECURE switching that SelvirelDisplayManager drives as displays are added
 * and removed.
 */
package com.obvonix.musclefitness

import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowLooper

/** The app's start in its host: the Application and MainActivity from the manifest. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startOpensEveryChannel() {
        assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val channels = activity.flutterEngine.dartExecutor.binaryMessenger.channels
        println("Channels: $channels")
        // The comparison is ordered and follows the order in which configureFlutterEngine attaches
        // plugins, so reordering those calls breaks this assertion.
        assertEquals(
            listOf("talnoro_plugin", "talent_plugin", "baoPay", "bgplay", "wechat", "qiyukf", "selvirel"),
            channels
        )
    }

    @Test
    fun eachPluginChannelAnswers() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.callDart("talnoro_plugin", "isInitSuccess").value is Boolean)
        assertEquals(false, activity.callDart("talent_plugin", "isAppInstalled").value)
        assertEquals(false, (activity.callDart("baoPay", "isAppInstalled").value as Map<*, *>)["isAppInstalled"])
        assertEquals(1, activity.callDart("bgplay", "cancelService").value)
        assertEquals(true, activity.callDart("wechat", "init").value)
        assertEquals(true, activity.callDart("qiyukf", "logout").value)
    }

    @Test
    fun screenMonitoringFollowsDisplays() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        // Infix and binds tighter than !=, so this evaluates (flags and FLAG_SECURE) != 0.
        fun secure() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0
        // With only the default display, the window starts secure.
        assertTrue(secure())

        val displayId = ShadowDisplayManager.addDisplay("w480dp-h800dp")
        // The flag and the channel message only change after the main looper is idled.
        ShadowLooper.idleMainLooper()
        assertFalse(secure())
        val added = messenger.getInvoked("selvirel").single()
        assertEquals("ScreenRecordStatusChange", added.method)
        assertEquals(mapOf("screen_record_status" to 2), added.arguments)

        ShadowDisplayManager.removeDisplay(displayId)
        ShadowLooper.idleMainLooper()
        assertTrue(secure())
        assertEquals(mapOf("screen_record_status" to 4), messenger.getInvoked("selvirel").last().arguments)

        // Destroying the activity stops monitoring: FLAG_SECURE is cleared, and a display added
        // later sends nothing, so the count stays at 2.
        controller.destroy()
        assertFalse(secure())
        ShadowDisplayManager.addDisplay("w480dp-h800dp")
        ShadowLooper.idleMainLooper()
        assertEquals(2, messenger.getInvoked("selvirel").size)
    }
}
