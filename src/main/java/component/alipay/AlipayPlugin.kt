/*
 * Connects a Flutter method channel named "baoPay" to Alipay payment on Android. attachToEngine
 * stores the context and registers this handler, and onMethodCall sends each call by method name
 * to an install check, an Alipay SDK payment or a view-intent launch. The pay and autoPay replies
 * are sent from a main-thread coroutine as a map holding the install flag, a fixed not-installed
 * message and a numeric type. Both of those paths cast the stored context to Activity.
 */
package component.alipay

import app.alipay.AliPayResult
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.obvonix.musclefitness.model.PayInfo
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlipayPlugin : MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null
    /**
     * Kept exactly as passed, not as the application context, because payment and intent launching
     * cast it to Activity.
     */
    private var context: Context? = null

    fun attachToEngine(context: Context, binaryMessenger: BinaryMessenger) {
        this.context = context
        channel = MethodChannel(binaryMessenger, "baoPay")
        channel?.setMethodCallHandler(this)
    }

    /**
     * Only clears the handler; the channel and context references stay set.
     */
    fun detachFromEngine() {
        channel?.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d("AlipayPlugin", "onMethodCall()--${call.method}--${call.arguments}--Thread:${Thread.currentThread().name}")
        when (call.method) {
            "isAppInstalled" -> handleIsAppInstalled(call, result)
            "pay" -> handlePay(call, result)
            "autoPay" -> handleAutoPay(call, result)
        }
    }

    private fun handleIsAppInstalled(call: MethodCall, result: MethodChannel.Result) {
        Log.d("AlipayPlugin", "Action - isAppInstalled")
        val response = mapOf(
            "isAppInstalled" to isAlipayInstalled(),
            "unInstalledMessage" to "您还未安装支付宝，请安装支付宝后重试"
        )
        result.success(response)
    }

    /**
     * A missing "payInfo" argument becomes an empty string. The SDK call runs off the main thread
     * through executeAlipayPay, and the reply is sent once it returns.
     */
    fun handlePay(call: MethodCall, result: MethodChannel.Result) {
        Log.d("AlipayPlugin", "Action - pay")
        val payInfo = PayInfo().apply {
            payInfo = call.argument<String>("payInfo").orEmpty()
        }
        CoroutineScope(Dispatchers.Main).launch {
            val response = mutableMapOf<String, Any>(
                "isAppInstalled" to isAlipayInstalled(),
                "unInstalledMessage" to "您还未安装支付宝，请安装支付宝后重试"
            )
            val aliPayResult = executeAlipayPay(payInfo)
            // Success maps to 2, user cancellation to 1 and every other outcome to 3; a cancelled
            // payment replies {isAppInstalled, unInstalledMessage, type: 1}.
            val type = when {
                aliPayResult.isSuccess() -> 2
                aliPayResult.isUserCancelled() -> 1
                else -> 3
            }
            response["type"] = type
            result.success(response)
        }
    }

    /**
     * Treats the payInfo string as a URI and opens it with ACTION_VIEW instead of calling the SDK.
     */
    fun handleAutoPay(call: MethodCall, result: MethodChannel.Result) {
        Log.d("AlipayPlugin", "Action - autoPay")
        val payInfo = PayInfo().apply {
            payInfo = call.argument<String>("payInfo").orEmpty()
        }
        CoroutineScope(Dispatchers.Main).launch {
            val response = mutableMapOf<String, Any>(
                "isAppInstalled" to isAlipayInstalled(),
                "unInstalledMessage" to "您还未安装支付宝，请安装支付宝后重试"
            )
            var type = 3
            try {
                val intent = createViewIntent(payInfo.payInfo)
                (context as Activity).startActivity(intent)
                // A type of 2 here only means startActivity did not throw, not that the payment
                // finished.
                type = 2
            } catch (e: Exception) {
                // Any exception, such as no activity resolving the URI or a context that is not an
                // Activity, is reported as 3.
                type = 3
            }
            response["type"] = type
            result.success(response)
        }
    }

    /**
     * payV2 blocks until the payment UI returns, so it runs on the IO dispatcher; the map it
     * returns is wrapped so handlePay can classify it.
     */
    private suspend fun executeAlipayPay(payInfo: PayInfo): AliPayResult = withContext(Dispatchers.IO) {
        val payTask = PayTask(context as Activity)
        val result = payTask.payV2(payInfo.payInfo, true)
        AliPayResult(result)
    }

    private fun isAlipayInstalled(): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Installed means some activity resolves the alipays scheme URI. The !! throws if this is
        // called before attachToEngine has set the context.
        return intent.resolveActivity(context!!.packageManager) != null
    }

    private fun createViewIntent(url: String): Intent {
        val uri = Uri.parse(url)
        return Intent(Intent.ACTION_VIEW, uri)
    }
}
