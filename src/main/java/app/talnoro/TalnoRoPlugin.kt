/*
 * Bridges the Flutter channel "talnoro_plugin" to the JVerification SDK for phone-number login.
 * onMethodCall dispatches each call by method name. init, preLogin and loginAuth start
 * asynchronous SDK calls. Their callbacks pack the code, operator and related fields into a map
 * and reply through postToMain, so the channel result is completed on the main looper.
 * onAttachedToEngine must run first, because it sets the lateinit channel and context that every
 * handler uses. When verification is available, init answers with the preLogin map instead of its
 * own.
 */
package app.talnoro

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import cn.jiguang.verifysdk.api.JVerificationConfig
import cn.jiguang.verifysdk.api.JVerificationInterface
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import org.json.JSONObject

/**
 * TalnoroPlugin
 */
class TalnoRoPlugin : FlutterPlugin, MethodCallHandler {

    /**
     * This handler is bound to the main looper. Posting here completes channel results on the main
     * thread, which Flutter expects, whatever thread the SDK callback runs on.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "talnoro_plugin")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d("TalnoroPlugin", "onMethodCall()--${call.method}--${call.arguments}--Thread:${Thread.currentThread().name}")
        when (call.method) {
            "init" -> initialize(call, result)
            "isInitSuccess" -> handleIsInitSuccess(call, result)
            "preLogin" -> handlePreLogin(call, result)
            "loginAuth" -> handleLoginAuth(call, result)
            else -> result.notImplemented()
        }
    }

    private fun initialize(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        Log.d("TalnoroPlugin", "Action - init")
        // Missing arguments fall back to debug off and an empty app key instead of failing the
        // call.
        val debug = call.argument<Boolean>("debug") ?: false
        val appKey = call.argument<String>("appKey") ?: ""
        JVerificationInterface.setDebugMode(debug)
        val config = JVerificationConfig()
        config.setjAppKey(appKey)
        // The init callback's code and message are only logged. What Dart receives is decided by
        // checkVerifyEnable in onInitResult.
        JVerificationInterface.init(context, 5000, config) { code, message ->
            onInitResult(call, result, code, message)
        }
    }

    private fun onInitResult(call: MethodCall, result: MethodChannel.Result, code: Int, message: String?) {
        val checkVerifyEnable = JVerificationInterface.checkVerifyEnable(context)
        Log.d(
            "TalnoroPlugin",
            "Action - init - code:$code-message:${message}-checkVerifyEnable:${checkVerifyEnable}",
        )
        // An init call therefore returns one of two things: the preLogin map with code, operator
        // and securityNum, or an empty map when verification is unavailable.
        if (checkVerifyEnable) {
            // 当前环境支持认证时，预取号
            handlePreLogin(call, result)
        } else {
            val data = HashMap<String, Any>()
            postToMain {
                replyInit(result, data)
            }
        }
    }

    private fun replyInit(result: MethodChannel.Result, data: Map<String, Any>) {
        result.success(data)
    }

    /**
     * Replies at once on the calling thread, unlike the handlers that wait for SDK callbacks.
     */
    fun handleIsInitSuccess(call: MethodCall, result: MethodChannel.Result) {
        Log.d("TalnoroPlugin", "Action - isInitSuccess")
        val initSuccess = JVerificationInterface.isInitSuccess()
        result.success(initSuccess)
    }

    fun handleLoginAuth(call: MethodCall, result: MethodChannel.Result) {
        Log.d("TalnoroPlugin", "Action - loginAuth")
        JVerificationInterface.loginAuth(
            context,
            5000,
        ) { code, content, operator, jsonObject ->
            onLoginAuthResult(result, code, content, operator, jsonObject)
        }
    }

    fun handlePreLogin(call: MethodCall, result: MethodChannel.Result) {
        Log.d("TalnoroPlugin", "Action - preLogin")
        JVerificationInterface.preLogin(
            context,
            5000,
        ) { code, content, operator, securityNum, jsonObject ->
            onPreLoginResult(result, code, content, operator, securityNum, jsonObject)
        }
    }


    private fun onPreLoginResult(
        result: MethodChannel.Result,
        code: Int,
        content: String?,
        operator: String?,
        securityNum: String?,
        jsonObject: JSONObject?
    ) {
        Log.d(
            "TalnoroPlugin",
            "Action - preLogin - code:$code-content:$content-operator:$operator-securityNum:$securityNum--jsonObject:$jsonObject",
        )
        // A null operator or securityNum becomes an empty string, so the map holds no nulls.
        // content and jsonObject are logged but not sent.
        val data = HashMap<String, Any>()
        data["code"] = code
        data["operator"] = operator ?: ""
        data["securityNum"] = securityNum ?: ""
        postToMain {
            replyPreLogin(result, data)
        }
    }

    /**
     * Each runnable is posted rather than run inline, even on the main thread, so the reply runs
     * after the current message finishes.
     */
    fun postToMain(runnable: Runnable) {
        handler.post {
            runTask(runnable)
        }
    }

    private fun onLoginAuthResult(
        result: MethodChannel.Result,
        code: Int,
        content: String?,
        operator: String?,
        jsonObject: JSONObject?
    ) {
        Log.d(
            "TalnoroPlugin",
            "Action - loginAuth - code:$code-operator:$operator--jsonObject:$jsonObject",
        )
        // loginAuth sends content where preLogin sends securityNum, and a null value becomes an
        // empty string.
        val data = HashMap<String, Any>()
        data["code"] = code
        data["operator"] = operator ?: ""
        data["content"] = content ?: ""
        postToMain {
            replyLoginAuth(result, data)
        }
    }

    private fun replyLoginAuth(result: MethodChannel.Result, data: Map<String, Any>) {
        result.success(data)
    }

    private fun replyPreLogin(result: MethodChannel.Result, data: Map<String, Any>) {
        result.success(data)
    }

    private fun runTask(r: Runnable) {
        r.run()
    }
}
