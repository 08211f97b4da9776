/*
 * Replaces the view's click listener with one whose last accepted click time lives in that
 * listener's closure.
 */
package extensions

import android.os.SystemClock
import android.view.View

/**
 * 防重复点击：上次生效的点击后一秒内的点击被忽略
 */
fun View.clickDebounced(action: (View) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // Zero means no click has been accepted yet. For example, clicks at 5000, 5600 and 6100 ms
        // run, are skipped, and run.
        if (lastClickTime != 0L && now - lastClickTime < 1000L) {
            return@setOnClickListener
        }
        lastClickTime = now
        action(it)
    }
}
