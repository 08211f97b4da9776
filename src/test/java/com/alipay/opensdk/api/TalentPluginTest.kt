/*
 * Tests TalentPlugin's answers on the talent_plugin channel. In the first test, run inside
 * MainActivity, isAppInstalled is false and autoRecruit answers resultType 3 until registerAlipay
 * is called; after that both change and the URL is started. The other two tests attach the plugin
 * to a bare BinaryMessenger. Without an activity, recruit answers 3. After a configuration change,
 * the URL is opened through the reattached activity rather than the destroyed one.
 */
package com.alipay.opensdk.api

import android.app.Activity
import android.content.Intent
import com.obvonix.musclefitness.DartResult
import com.obvonix.musclefitness.MainActivity
import com.obvonix.musclefitness.callDart
import component.alipay.registerAlipay
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

// recruit 走支付宝 SDK 的情形在 AlipayPluginTest 里，和 baoPay 的 pay 一起
@RunWith(RobolectricTestRunner::class)
class TalentPluginTest {
    /** An activity that a configuration change has destroyed: it starts nothing more. */
    class GoneActivity : Activity() {
        /**
         * Any start through this activity throws, so the test fails if the plugin keeps using it
         * after detaching.
         */
        override fun startActivity(intent: Intent?) = error("destroyed")
    }

    @Test
    fun isAppInstalledAndAutoRecruitFollowWhetherAlipayCanStart() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val url = mapOf("info" to "alipays://platformapi/startapp?appId=20000067")
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // only thing that differs between the two halves is whether the alipays URL resolves.
        shadowOf(activity.application).checkActivities(true)
        assertEquals(false, activity.callDart("talent_plugin", "isAppInstalled").value)
        assertEquals(mapOf("resultType" to 3), activity.callDart("talent_plugin", "autoRecruit", url).value)

        activity.registerAlipay()
        assertEquals(true, activity.callDart("talent_plugin", "isAppInstalled").value)
        assertEquals(mapOf("resultType" to 2), activity.callDart("talent_plugin", "autoRecruit", url).value)
        assertEquals(url["info"], shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun recruitWithoutAnActivityAnswersFailure() {
        val messenger = BinaryMessenger()
        // Only the engine binding is attached, with no activity binding, so recruit has no
        // activity to start from.
        TalentPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger))
        val result = DartResult()
        messenger.send("talent_plugin", MethodCall("recruit", mapOf("info" to "app_id=1")), result)
        // Runs what the handler posted before result.value is read.
        ShadowLooper.idleMainLooper()
        assertEquals(mapOf("resultType" to 3), result.value)
    }

    @Test
    fun afterAConfigChangeTheRecreatedActivityOpensTheUrl() {
        val messenger = BinaryMessenger()
        val plugin = TalentPlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger))
        plugin.onAttachedToActivity(ActivityPluginBinding(Robolectric.buildActivity(GoneActivity::class.java).setup().get()))
        // Detaching for the configuration change drops GoneActivity. Reattaching supplies the
        // recreated activity, which must be the one the URL is started from.
        plugin.onDetachedFromActivityForConfigChanges()
        val recreated = Robolectric.buildActivity(Activity::class.java).setup().get()
        plugin.onReattachedToActivityForConfigChanges(ActivityPluginBinding(recreated))
        val result = DartResult()
        messenger.send("talent_plugin", MethodCall("autoRecruit", mapOf("info" to "https://example.com/")), result)
        ShadowLooper.idleMainLooper()
        assertEquals(mapOf("resultType" to 2), result.value)
        assertEquals("https://example.com/", shadowOf(recreated).nextStartedActivity.dataString)
    }
}
