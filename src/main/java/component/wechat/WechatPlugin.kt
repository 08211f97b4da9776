/*
 * Bridges a Flutter method channel named "wechat" to the shared WechatApi instance for install
 * checks, registration, login, sharing and payment. attach must run first: it stores the
 * application context and installs this object as the channel's handler. init then uses that
 * stored context to register the API. onMethodCall routes each call by name to a helper that reads
 * the arguments, calls WechatApi and replies with a map or a scalar. The login, share and payment
 * replies are sent from a coroutine on the main dispatcher once the API call returns.
 */
package component.wechat

import android.content.Context
import android.util.Log
import component.share.SharePlatform
import com.obvonix.musclefitness.model.PayInfo
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sharing.ShareContent
import sharing.ShareMapper

class WechatPlugin : MethodCallHandler {
    /**
     * Null until attach runs; detach only clears the handler and keeps this channel object.
     */
    private var channel: MethodChannel? = null

    private var context: Context? = null

    fun attach(
        context: Context,
        binaryMessenger: BinaryMessenger,
    ) {
        // Keeps the application context, so the stored reference does not tie the plugin to the
        // caller's own context.
        this.context = context.applicationContext

        channel = MethodChannel(binaryMessenger, "wechat")
        channel?.setMethodCallHandler(this)
    }

    fun detach() {
        channel?.setMethodCallHandler(null)
    }

    override fun onMethodCall(
        call: MethodCall,
        result: Result,
    ) {
        Log.d(
            TAG,
            "onMethodCall()--${call.method}--${call.arguments}--Thread:${Thread.currentThread().name}",
        )

        // Method names are literal strings and must match the Dart side exactly, including case.
        when (call.method) {
            "isAppInstalled" -> isAppInstalled(call, result)
            "init" -> init(call, result)
            "auth" -> auth(call, result)
            "share" -> share(call, result)
            "pay" -> pay(call, result)
            "autoPay" -> autoPay(call, result)
            else -> {
            }
        }
    }

    private fun isAppInstalled(
        call: MethodCall,
        result: Result,
    ) {
        Log.d(TAG, "Action - isAppInstalled")

        // Install state is read on every call; the fixed Chinese message goes back with it so the
        // Dart side can show it when the flag is false.
        val map =
            mutableMapOf(
                "isAppInstalled" to WechatApi.instance.isWechatInstalled(),
                "unInstalledMessage" to "您还未安装微信，请安装微信后重试",
            )
        result.success(map)
    }

    private fun init(
        call: MethodCall,
        result: Result,
    ) {
        Log.d(TAG, "Action - init")

        // If attach has not run, context is null and registration is skipped, yet the reply is
        // still true.
        context?.let { WechatApi.instance.register(it) }

        result.success(true)
    }

    fun auth(
        call: MethodCall,
        result: Result,
    ) {
        Log.d(TAG, "Action - auth")

        // The Dart future stays pending until authorize returns inside this coroutine and the map
        // below is sent.
        CoroutineScope(Dispatchers.Main).launch {
            val authResult = WechatApi.instance.authorize()

            // All eight result fields are passed through unchanged, including the secret and the
            // auth code.
            val map =
                mutableMapOf(
                    "isAppInstalled" to authResult.isAppInstalled,
                    "appId" to authResult.appId,
                    "secret" to authResult.secret,
                    "type" to authResult.type,
                    "code" to authResult.code,
                    "errCode" to authResult.errCode,
                    "errStr" to authResult.errStr,
                    "transaction" to authResult.transaction,
                )

            result.success(map)
        }
    }

    fun share(
        call: MethodCall,
        result: Result,
    ) {
        Log.d(TAG, "Action - share")

        // A missing sharePlatform or shareType becomes 0, and ShareMapper decides what 0 stands
        // for.
        val sharePlatform: Int = call.argument<Int>("sharePlatform") ?: 0
        val shareType: Int = call.argument<Int>("shareType") ?: 0

        // 转换为 payload 结构
        val shareContent =
            ShareContent().apply {
                // Only the image path is sent to the share call; a missing path becomes an empty
                // string.
                imageFilePath = call.argument<String>("imageFilePath") ?: ""
            }

        CoroutineScope(Dispatchers.Main).launch {
            val sharePlatformCode = ShareMapper.toSharePlatform(sharePlatform)
            val platformCode =
                when (sharePlatformCode) {
                    // The when is exhaustive over SharePlatform with no else branch, so adding a
                    // platform to SharePlatform stops this compiling until it is mapped to a code
                    // here; WECHAT maps to the chat scene and MOMENTS to the timeline.
                    SharePlatform.WECHAT -> SendMessageToWX.Req.WXSceneSession
                    SharePlatform.MOMENTS -> SendMessageToWX.Req.WXSceneTimeline
                }
            val shareTypeCode = ShareMapper.toShareType(shareType)
            val payResult = WechatApi.instance.share(platformCode, shareTypeCode, shareContent)

            // The share reply carries four fields, without the error code, error string or
            // transaction that the auth reply includes.
            val map =
                mutableMapOf(
                    "isAppInstalled" to payResult.isAppInstalled,
                    "appId" to payResult.appId,
                    "secret" to payResult.secret,
                    "type" to payResult.type,
                )

            result.success(map)
        }
    }

    private fun pay(
        call: MethodCall,
        result: Result,
    ) {
        Log.d(TAG, "Action - pay")

        // Each missing payment field becomes an empty string, so WechatApi.pay always receives
        // non-null strings rather than the call failing here.
        val payInfo =
            PayInfo().apply {
                partnerId = call.argument<String>("partnerId") ?: ""
                prepayId = call.argument<String>("prepayId") ?: ""
                packageValue = call.argument<String>("packageValue") ?: ""
                nonceStr = call.argument<String>("nonceStr") ?: ""
                timeStamp = call.argument<String>("timeStamp") ?: ""
                sign = call.argument<String>("sign") ?: ""
            }

        CoroutineScope(Dispatchers.Main).launch {
            val payResult = WechatApi.instance.pay(payInfo)

            val map =
                mutableMapOf(
                    "isAppInstalled" to payResult.isAppInstalled,
                    "appId" to payResult.appId,
                    "secret" to payResult.secret,
                    "type" to payResult.type,
                )

            result.success(map)
        }
    }

    private fun autoPay(
        call: MethodCall,
        result: Result,
    ) {
        Log.d(TAG, "Action - autoPay")

        val payInfo =
            PayInfo().apply {
                // Only preEntrustWebId is set; every other PayInfo field keeps its default value.
                preEntrustWebId = call.argument<String>("preEntrustWebId") ?: ""
            }

        CoroutineScope(Dispatchers.Main).launch {
            WechatApi.instance.openBusinessWebview(payInfo)
            // The reply is the constant 1, sent after openBusinessWebview returns, whatever that
            // call did.
            result.success(1)
        }
    }

    companion object {
        private const val TAG = "WechatPlugin"
    }
}
