/*
 * Hosts the Flutter UI and connects native plugins to its engine's binary messenger. TalnoRoPlugin
 * and TalentPlugin are added through the engine's plugin registry. The four plugin objects held as
 * fields are attached directly with this activity and the messenger. SelvirelDisplayManager gets a
 * "selvirel" channel of its own. onDestroy stops the monitoring and detaches those same four
 * instances before super runs.
 */
package com.obvonix.musclefitness

import app.talnoro.TalnoRoPlugin
import com.alipay.opensdk.api.TalentPlugin
import component.alipay.AlipayPlugin
import component.bgplay.BgPlayPlugin
import component.qiyukf.QiYuPlugin
import component.wechat.WechatPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import selvirel.SelvirelDisplayManager

class MainActivity : FlutterActivity() {
    private val alipayPlugin = AlipayPlugin()
    private val bgPlayPlugin = BgPlayPlugin()
    private val wechatPlugin = WechatPlugin()
    private val qiYuPlugin = QiYuPlugin()

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        flutterEngine.plugins.add(TalnoRoPlugin())
        flutterEngine.plugins.add(TalentPlugin())
        alipayPlugin.attachToEngine(this, messenger)
        bgPlayPlugin.attachToEngine(this, messenger)
        wechatPlugin.attach(this, messenger)
        qiYuPlugin.onAttachedToEngine(this, messenger)
        // The order of the calls above sets the order in which channels appear on the messenger,
        // which StartTest checks as an exact list.
        SelvirelDisplayManager.startMonitoring(this, MethodChannel(messenger, "selvirel"))
    }

    override fun onDestroy() {
        SelvirelDisplayManager.stopMonitoring(this)
        alipayPlugin.detachFromEngine()
        bgPlayPlugin.detachFromEngine()
        wechatPlugin.detach()
        qiYuPlugin.onDetachedFromEngine()
        super.onDestroy()
    }
}
