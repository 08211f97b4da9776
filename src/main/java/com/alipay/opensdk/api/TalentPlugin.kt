/*
 * Bridges a Flutter method channel named "talent_plugin" to the Alipay SDK on Android.
 * onAttachedToEngine registers the handler and keeps the application context, while the activity
 * lifecycle callbacks keep the current Activity, which payment and URL launching need.
 * onMethodCall routes each call by name to one handler. The payment and launch handlers reply with
 * a map whose "resultType" is 2, 1 or 3, and the install check replies with a plain Boolean.
 * Payment runs on the IO dispatcher and replies on Main.
 */
package com.alipay.opensdk.api

import android.app.Activity
import app.alipay.AliPayResult
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.alipay.sdk.app.PayTask
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TalentPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    private var activity: Activity? = null

    /**
     * A missing "info" argument becomes an empty order string that is still passed to the SDK. A
     * missing Activity and a failed payment both reply with resultType 3.
     */
    private fun recruit(call: MethodCall, result: MethodChannel.Result) {
        Log.d(TAG, "Action - recruit")
        val payInfo = call.argument<String>("info") ?: ""

        CoroutineScope(Dispatchers.Main).launch {
            val map = mutableMapOf<String, Any>()

            // Checked before any SDK work because PayTask is built from the Activity.
            if (activity == null) {
                map["resultType"] = 3
                result.success(map)
                return@launch
            }

            val paymentResult = sendAlipayPay(payInfo)
            // resultType: 2 success, 1 pending, 3 failure
            map["resultType"] = if(paymentResult.isSuccess()) {
                2
            } else if(paymentResult.isPending()) {
                1
            } else {
                3
            }

            result.success(map)
        }
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on IO, and withContext resumes on Main
     * for the reply; true asks the SDK to show its loading indicator.
     */
    private suspend fun sendAlipayPay(payInfo: String): AliPayResult {
        return withContext(Dispatchers.IO) {
            AliPayResult(PayTask(activity).payV2(payInfo, true))
        }
    }

    /**
     * resultType 2 only means startActivity returned for the "info" URL, not that anything after
     * it succeeded; any thrown exception, such as no app handling the URI, gives 3.
     */
    private fun autoRecruit(call: MethodCall, result: MethodChannel.Result) {
        Log.d(TAG, "Action - autoRecruit")
        val url = call.argument<String>("info") ?: ""

        CoroutineScope(Dispatchers.Main).launch {
            val map = mutableMapOf<String, Any>()

            if (activity == null) {
                map["resultType"] = 3
                result.success(map)
                return@launch
            }

            try {
                activity!!.startActivity(createViewIntent(url))
                map["resultType"] = 2
            } catch (_: Exception) {
                map["resultType"] = 3
            }
            result.success(map)
        }
    }

    private fun isAppInstalled(call: MethodCall, result: MethodChannel.Result) {
        Log.d(TAG, "Action - isAppInstalled")
        result.success(isAlipayStartable())
    }

    /**
     * True when some installed activity resolves a VIEW intent for the alipays scheme URL; no
     * Activity is needed.
     */
    private fun isAlipayStartable() : Boolean {
        val url = "alipays://platformapi/startApp"
        val intent = createViewIntent(url)
        return intent.resolveActivity(context.packageManager) != null
    }

    private fun createViewIntent(url: String) : Intent {
        val uri = Uri.parse(url)
        return Intent(Intent.ACTION_VIEW, uri)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "talent_plugin")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d(TAG, "onMethodCall()--${call.method}--${call.arguments}--Thread:${Thread.currentThread().name}")

        when (call.method) {
            "recruit" -> recruit(call, result)
            "autoRecruit" -> autoRecruit(call, result)
            "isAppInstalled" -> isAppInstalled(call, result)
            else -> result.notImplemented()
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * Cleared during configuration changes, so payment or launch calls arriving before
     * reattachment reply with resultType 3.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    companion object {
        private const val TAG = "TalentPlugin"
    }
}
