package com.obvonix.musclefitness

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.shadows.ShadowLooper

/** Plays the Dart side of a channel: keeps what the platform side answered. */
class DartResult : MethodChannel.Result {
    var value: Any? = null
    var answered = false
    var notImplemented = false

    override fun success(result: Any?) {
        value = result
        answered = true
    }

    /**
     * Also counts as answered, so callers waiting on answered stop.
     */
    override fun notImplemented() {
        notImplemented = true
        answered = true
    }
}

/** Dart calls [method] on [channel] of the started activity's engine; the main looper then runs what was posted. */
fun MainActivity.callDart(channel: String, method: String, arguments: Any? = null): DartResult {
    val result = DartResult()
    flutterEngine.dartExecutor.binaryMessenger.send(channel, MethodCall(method, arguments), result)
    // Runs replies posted to the main looper; a reply sent from another thread may not be in yet.
    ShadowLooper.idleMainLooper()
    return result
}
