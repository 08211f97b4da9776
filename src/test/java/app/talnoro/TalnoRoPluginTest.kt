/*
 * Drives TalnoRoPlugin through MainActivity's real engine messenger and checks each reply's value
 * and that it arrives on the main thread. The SIM state set on the shadow TelephonyManager decides
 * the outcomes. With no SIM, init answers an empty map, and preLogin and loginAuth answer fixed
 * maps with code 2016. Once the SIM is ready, a second init answers the preLogin map.
 */
package app.talnoro

import android.os.Looper
import android.telephony.TelephonyManager
import com.obvonix.musclefitness.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TalnoRoPluginTest {
    /** What Dart got, and on which thread. */
    class Answer : MethodChannel.Result {
        var value: Any? = null
        /**
         * Only success sets thread, so ask's loop also uses it as the "answered" flag.
         */
        var thread: Thread? = null
        var notImplemented = false
        override fun success(result: Any?) {
            value = result
            thread = Thread.currentThread()
        }
        override fun notImplemented() {
            notImplemented = true
        }
    }

    /** Dart calls [method]; the SDK answers from its own thread, so wait (bounded) for the reply posted to main. */
    private fun MainActivity.ask(method: String): Answer {
        val answer = Answer()
        flutterEngine.dartExecutor.binaryMessenger.send("talnoro_plugin", MethodCall(method, null), answer)
        var tries = 0
        // The loop is capped at 500 tries of 5 ms, about 2.5 s of sleep. On timeout the Answer
        // comes back unanswered, so the assertions fail instead of the test hanging.
        while (answer.thread == null && !answer.notImplemented && tries++ < 500) {
            Thread.sleep(5)
            // Runs the tasks posted to the main looper, which Robolectric does not advance on its
            // own while the test thread sleeps.
            ShadowLooper.idleMainLooper()
        }
        return answer
    }

    @Test
    fun signInCallsAnswerOnMainThread() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val main = Looper.getMainLooper().thread
        val telephony = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java))
        // Set before the first init, so that init runs with no SIM.
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        val init = activity.ask("init")
        assertEquals(emptyMap<String, Any>(), init.value)
        assertSame(main, init.thread)
        assertEquals(true, activity.ask("isInitSuccess").value)
        val preLogin = mapOf("code" to 2016, "operator" to "", "securityNum" to "")
        val pre = activity.ask("preLogin")
        assertEquals(preLogin, pre.value)
        assertSame(main, pre.thread)
        val auth = activity.ask("loginAuth")
        assertEquals(mapOf("code" to 2016, "operator" to "", "content" to ""), auth.value)
        assertSame(main, auth.thread)
        // The plugin does not implement logout, so the channel answers notImplemented.
        assertTrue(activity.ask("logout").notImplemented)

        // The same plugin instance answers a repeated init differently once the SIM is ready.
        telephony.setSimState(TelephonyManager.SIM_STATE_READY)
        val ready = activity.ask("init")
        assertEquals(preLogin, ready.value)
        assertSame(main, ready.thread)
    }
}
