/*
 * Connects the Flutter "bgplay" channel to BgPlayService, which shows or stops background
 * playback. It also sends an "ACTION_TOGGLE_PLAY_PAUSE" broadcast back to Dart as togglePlayPause.
 * attachToEngine must run first, because it stores the context, sets the handler and registers the
 * receiver; detachFromEngine clears the handler and unregisters that receiver. Each service
 * request replies 1 after the service call returns on the main thread.
 */
package component.bgplay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import util.NotificationHelper

class BgPlayPlugin : MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null
    private var context: Context? = null
    /**
     * The same receiver instance is held so detachFromEngine can unregister exactly what
     * attachToEngine registered.
     */
    private var receiver: BroadcastReceiver? = null

    fun attachToEngine(context: Context, binaryMessenger: BinaryMessenger) {
        // The application context is stored, so the receiver and service calls are tied to the
        // application rather than to the passed component.
        this.context = context.applicationContext
        channel = MethodChannel(binaryMessenger, "bgplay")
        channel?.setMethodCallHandler(this)
        // 注册播放/暂停切换广播，转发给 Dart 层
        val filter = IntentFilter("ACTION_TOGGLE_PLAY_PAUSE")
        receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                channel?.invokeMethod("togglePlayPause", null)
            }
        }
        this.context?.registerReceiver(receiver, filter)
    }

    fun detachFromEngine() {
        channel?.setMethodCallHandler(null)
        receiver?.let { context?.unregisterReceiver(it) }
    }

    fun handleStartService(call: MethodCall, result: MethodChannel.Result) {
        Log.d("BgPlayPlugin", "Action - startService")
        // Missing arguments fall back to false, an empty string or 0.0.
        val isPlaying = call.argument<Boolean>("isPlaying") ?: false
        val name = call.argument<String>("name") ?: ""
        val coverUrl = call.argument<String>("coverUrl") ?: ""
        val currentProgress = call.argument<Double>("currentProgress") ?: 0.0
        val duration = call.argument<Double>("duration") ?: 0.0
        // Remaining time is duration minus current progress, truncated to Long and prefixed with
        // "-". For example, 300.9 and 100.0 give 200.9, which becomes 200 and then "-" plus
        // formatTime(200).
        val progress = "-${NotificationHelper.formatTime((duration - currentProgress).toLong())}"
        CoroutineScope(Dispatchers.Main).launch {
            BgPlayService.startPlayback(context, isPlaying, name, coverUrl, progress)
            result.success(1)
        }
    }

    fun handleCancelService(call: MethodCall, result: MethodChannel.Result) {
        Log.d("BgPlayPlugin", "Action - cancelService")
        CoroutineScope(Dispatchers.Main).launch {
            // The call arguments are not read; only the stored context is passed on.
            BgPlayService.stopMeditation(context)
            result.success(1)
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d("BgPlayPlugin", "onMethodCall()--${call.method}--${call.arguments}--Thread:${Thread.currentThread().name}")
        when (call.method) {
            "startService" -> handleStartService(call, result)
            "cancelService" -> handleCancelService(call, result)
        }
    }
}
