package component.qiyukf

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import com.obvonix.musclefitness.util.b_2
import com.qiyukf.unicorn.api.Unicorn

import w3.c_2
import w3.i_2
import w3.j_2

class QiYuPlugin : j_2.c_2 {

    companion object {
        private const val TAG = "QiYuPlugin"
    }

    private lateinit var context: Context
    private lateinit var channel: j_2

    private fun associatedUser(call: i_2, result: j_2.d_2) {
        Log.d(TAG, "Action - associatedUser")
        QiYuUnicorn.associatedUser(context, userData(call))
        result.success(true)
    }

    private fun init(call: i_2, result: j_2.d_2) {
        Log.d(TAG, "Action - init")
        QiYuUnicorn.initSdk(context, userData(call))
        result.success(true)
    }

    private fun logout(call: i_2, result: j_2.d_2) {
        Log.d(TAG, "Action - logout")
        Unicorn.logout()
        result.success(true)
    }

    private fun openCustomerPage(call: i_2, result: j_2.d_2) {
        Log.d(TAG, "Action - openCustomerPage")
        // A missing "data" argument becomes an empty list, while a value of another type throws a
        // ClassCastException here.
        val data: List<Map<String, Any?>> = ((call.a("data") ?: ArrayList<Map<String, Any?>>()) as List<Map<String, Any?>>?)!!
        QiYuUnicorn.setData(data)
        val intent: Intent = QiYuCustomerActivity.newIntent(context)
        (context as Activity).startActivity(intent)
        result.success(true)
    }

    /**
     * Missing arguments default to false, an empty string or 0, so calls without data still build
     * a UserData.
     */
    private fun userData(call: i_2) =
        UserData(
            call.a("isLogin") as Boolean? ?: false,
            call.a("isVip") as Boolean? ?: false,
            call.a("uid") as String? ?: "",
            call.a("avatar") as String? ?: "",
            b_2.f(context),
            (call.a("registerTime") as Int?)?.toLong() ?: 0
        )

    override fun onMethodCall(call: i_2, result: j_2.d_2) {
        val method = call.a
        val arguments: Any? = call.b
        val thread = Thread.currentThread().name
        Log.d(TAG, "onMethodCall()--$method--$arguments--Thread:$thread" )
        // Unknown method names match no branch, and result is never answered for them.
        when (call.a) {
            "init" -> this.init(call, result)
            "logout" -> this.logout(call, result)
            "openCustomerPage" -> this.openCustomerPage(call, result)
            "associatedUser" -> this.associatedUser(call, result)
        }
    }

    fun onAttachedToEngine(context: Context, binaryMessenger: c_2) {
        this.context = context
        this.channel = j_2(binaryMessenger, "qiyukf")
        this.channel.e(this)
    }

    fun onDetachedFromEngine() {
        // Clearing the handler stops calls reaching this plugin after detach.
        this.channel.e(null)
    }
}
