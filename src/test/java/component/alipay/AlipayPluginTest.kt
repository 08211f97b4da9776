package component.alipay

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.obvonix.musclefitness.DartResult
import com.obvonix.musclefitness.MainActivity
import com.obvonix.musclefitness.callDart
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** 在包管理器里登记一个能打开 alipays:// 的页面，当作装了支付宝 */
fun MainActivity.registerAlipay() {
    val alipay = ComponentName("com.eg.android.AlipayGphone", "com.alipay.mobile.quinox.SchemeLauncherActivity")
    shadowOf(packageManager).addActivityIfNotPresent(alipay)
    shadowOf(packageManager).addIntentFilterForActivity(alipay, IntentFilter(Intent.ACTION_VIEW).apply {
        addCategory(Intent.CATEGORY_DEFAULT)
        addDataScheme("alipays")
    })
}

@RunWith(RobolectricTestRunner::class)
class AlipayPluginTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val message = "您还未安装支付宝，请安装支付宝后重试"
    private val url = "alipays://platformapi/startapp?appId=60000157"

    @Test
    fun isAppInstalledAndAutoPayFollowWhetherAlipayCanStart() {
        // Makes Robolectric refuse to start activities that no installed component matches, so
        // before registerAlipay a launch of url has nowhere to go.
        shadowOf(activity.application).checkActivities(true)
        val absent = mapOf("isAppInstalled" to false, "unInstalledMessage" to message)
        assertEquals(absent, activity.callDart("baoPay", "isAppInstalled").value)
        // With nothing to open url, autoPay answers the install fields plus type 3; once an app is
        // registered, it answers type 2 and starts url.
        assertEquals(absent + ("type" to 3), activity.callDart("baoPay", "autoPay", mapOf("payInfo" to url)).value)

        activity.registerAlipay()
        val present = mapOf("isAppInstalled" to true, "unInstalledMessage" to message)
        assertEquals(present, activity.callDart("baoPay", "isAppInstalled").value)
        assertEquals(present + ("type" to 2), activity.callDart("baoPay", "autoPay", mapOf("payInfo" to url)).value)
        assertEquals(url, shadowOf(activity).nextStartedActivity.dataString)
    }

    /**
     * Both channels in one test: the SDK refuses a payV2 within 3 s of its last one on SystemClock
     * (5000 重复请求) and Robolectric's clock starts again at each test, so the clock is moved on first.
     * With no Alipay app and no network the SDK answers 4000 (系统繁忙), mapped to 3 on both channels.
     */
    @Test
    fun payRunsTheSdkOffTheMainThreadOnBothChannels() {
        val order = "app_id=2021000000000000&method=alipay.trade.app.pay&sign=x"
        assertEquals(
            mapOf("isAppInstalled" to false, "unInstalledMessage" to message, "type" to 3),
            payThroughSdk("baoPay", "pay", mapOf("payInfo" to order))
        )
        // The talent_plugin channel reports the same failure under resultType rather than type.
        assertEquals(mapOf("resultType" to 3), payThroughSdk("talent_plugin", "recruit", mapOf("info" to order)))
    }

    private fun payThroughSdk(channel: String, method: String, args: Map<String, String>): Any? {
        // Moves the clock 4 s, past the SDK's 3 s window, before every call, since one test makes
        // two calls.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4))
        val result = DartResult()
        activity.flutterEngine.dartExecutor.binaryMessenger.send(channel, MethodCall(method, args), result)
        ShadowLooper.idleMainLooper()
        assertFalse(result.answered) // payV2 在 IO 线程上等着
        // Polls at most 600 times at 100 ms each, about a minute, and idles the main looper every
        // round so that an answer posted to it is delivered.
        for (i in 0 until 600) {
            if (result.answered) break
            Thread.sleep(100)
            ShadowLooper.idleMainLooper()
        }
        return result.value
    }
}
