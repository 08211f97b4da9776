package com.obvonix.musclefitness

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's start in its host: the Application and MainActivity from the manifest. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startOpensEveryChannel() {
        assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val channels = activity.flutterEngine.dartExecutor.binaryMessenger.channels
        println("Channels: $channels")
        assertEquals(
            listOf("talnoro_plugin", "talent_plugin", "baoPay", "bgplay", "wechat", "qiyukf", "selvirel"),
            channels
        )
    }
}
