/*
 * Bridges the Flutter method channel named qiyukf to the Unicorn customer-service SDK.
 * onAttachedToEngine must run first, because it sets the context and channel that every handler
 * and onDetachedFromEngine rely on. onMethodCall dispatches by method name. init and
 * associatedUser pass a UserData built from the call's arguments to QiYuUnicorn, and
 * openCustomerPage stores the call's data list and launches QiYuCustomerActivity. logout ends the
 * SDK session, and each handled call answers success(true).
 */
package component.qiyukf

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import com.obvonix.musclefitness.util.CommonUtil
import com.qiyukf.unicorn.api.Unicorn

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class QiYuPlugin : MethodChannel.MethodCallHandler {

    companion object {
        private const val TAG = "QiYuPlugin"
    }

    private lateinit var context: Context
    private lateinit var channel: MethodChannel

    private fun associatedUser(call: MethodCall, result: MethodChannel.Result) {
        Log.d(TAG, "Action - associatedUser")
        QiYuUnicorn.associatedUser(context, userData(call))
        result.success(true)
    }

    private fun init(call: MethodCall, result: MethodChannel.Result) {
        Log.d(TAG, "Action - init")
        QiYuUnicorn.initSdk(context, userData(call))
        result.success(true)
    }

    private fun logout(call: MethodCall, result: MethodChannel.Result) {
        Log.d(TAG, "Action - logout")
        Unicorn.logout()
        result.success(true)
    }

    private fun openCustomerPage(call: MethodCall, result: MethodChannel.Result) {
        Log.d(TAG, "Action - openCustomerPage")
        // A missing data argument becomes an empty list, so the activity never sees a stale list
        // left over from an earlier call.
        QiYuUnicorn.data = call.argument<List<Map<String, String>>>("data") ?: ArrayList()
        val intent: Intent = QiYuCustomerActivity.newIntent(context)
        (context as Activity).startActivity(intent)
        result.success(true)
    }

    /**
     * Each absent argument falls back to false, an empty string or 0. registerTime arrives as an
     * Int and is widened to Long, so 42 becomes 42L. The device id comes from the stored context
     * rather than from the call.
     */
    private fun userData(call: MethodCall) =
        UserData(
            call.argument<Boolean>("isLogin") ?: false,
            call.argument<Boolean>("isVip") ?: false,
            call.argument<String>("uid") ?: "",
            call.argument<String>("avatar") ?: "",
            CommonUtil.getDeviceId(context),
            call.argument<Int>("registerTime")?.toLong() ?: 0
        )

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d(TAG, "onMethodCall()--${call.method}--${call.arguments}--Thread:${Thread.currentThread().name}")
        when (call.method) {
            "init" -> init(call, result)
            "logout" -> logout(call, result)
            "openCustomerPage" -> openCustomerPage(call, result)
            "associatedUser" -> associatedUser(call, result)
        }
    }

    fun onAttachedToEngine(context: Context, binaryMessenger: BinaryMessenger) {
        this.context = context
        this.channel = MethodChannel(binaryMessenger, "qiyukf")
        this.channel.setMethodCallHandler(this)
    }

    fun onDetachedFromEngine() {
        // Only the handler is cleared; the stored context stays referenced until this plugin
        // object itself is released.
        this.channel.setMethodCallHandler(null)
    }
}
