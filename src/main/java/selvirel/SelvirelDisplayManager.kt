/*
 * Watches the system display list to toggle FLAG_SECURE on a Flutter activity's window and report
 * screen-record status over a MethodChannel. register must run first, because it sets
 * mDisplayManager and registers this object as the DisplayListener. startMonitoring then sets the
 * flag from the current displays and installs a callback that captures that window and channel.
 * Display add and remove events re-query the displays, update recordStatus and forward to the
 * callback, which sets the flag and sends "ScreenRecordStatusChange". After stopMonitoring drops
 * the callback, events only update the stored status.
 */
package selvirel

import android.content.Context
import android.hardware.display.DisplayManager
import android.util.Log
import android.view.Display
import android.view.WindowManager
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodChannel

object SelvirelDisplayManager : DisplayManager.DisplayListener {
    /**
     * Set in register, and calling queryDisplays before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mDisplayManager: DisplayManager

    // true 打开了录屏，false 关闭了录屏
    private var recording: Boolean = false

    private var enabled: Boolean = false

    // 1:录屏开启；2:Miracast投屏开启；3:录屏终止；4:Miracast投屏终止
    private var recordStatus: Int = 3

    /**
     * Non-null only between startMonitoring and stopMonitoring, and display events reach the
     * window only while it is set.
     */
    private var callback: SelvirelListener? = null

    fun clearSecureFlag(activity: FlutterActivity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * type is -1 for no displays, 0 if every display seen is the default one, and 1 on the first
     * non-default display. The loop breaks there, so the text may stop early while count is the
     * full size. For example, displays with ids 0 and 2 give count 2 and type 1.
     */
    private fun queryDisplays(): SelvirelDisplay {
        val displays = mDisplayManager.displays
        var type = if (displays.isEmpty()) {
            -1
        } else {
            0
        }
        val builder = StringBuilder()
        for (display in displays) {
            builder.append(display.toString()).append("\n")
            Log.d("SelvirelDisplayManager", display.toString())
            if (display.displayId != Display.DEFAULT_DISPLAY) {
                type = 1
                break
            }
        }
        return SelvirelDisplay(displays.size, type, builder.toString())
    }

    // 当前录屏状态，取值同 recordStatus
    fun getStatus(): Int {
        return recordStatus
    }

    /**
     * With an empty display list it returns before installing a callback, so later events change
     * only recordStatus.
     */
    fun startMonitoring(activity: FlutterActivity, channel: MethodChannel?) {
        val window = activity.window
        val selvirelDisplay = queryDisplays()
        if (!selvirelDisplay.hasDisplays()) {
            return
        }
        if (selvirelDisplay.isMiracasting()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            Log.d("SelvirelDisplayManager", "打开activity,Miracast投屏已开启,移除FLAG_SECURE标识")
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            Log.d("SelvirelDisplayManager", "打开activity,非Miracast投屏,添加FLAG_SECURE标识")
        }
        callback = object : SelvirelListener {
            // Sets recordStatus itself, replacing what onDisplayAdded stored before the call.
            override fun onSelvirelStarted(selvirelDisplay: SelvirelDisplay) {
                if (selvirelDisplay.isMiracasting()) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    recordStatus = 2
                    channel?.invokeMethod(
                        "ScreenRecordStatusChange",
                        mapOf(Pair("screen_record_status", recordStatus))
                    )
                    Log.d("SelvirelDisplayManager", "Miracast投屏开启,移除FLAG_SECURE标识")
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    recordStatus = 1
                    channel?.invokeMethod(
                        "ScreenRecordStatusChange",
                        mapOf(Pair("screen_record_status", recordStatus))
                    )
                    Log.d("SelvirelDisplayManager", "录屏开启,添加FLAG_SECURE标识")
                }
            }

            override fun onSelvirelStopped(selvirelDisplay: SelvirelDisplay) {
                // The flag is added in both branches, so any stop leaves the window secure.
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                // Status 4 here means the removal ended casting, though only the default display is left.
                if (selvirelDisplay.isMiracasting() || recordStatus == 4) {
                    recordStatus = 4
                    channel?.invokeMethod(
                        "ScreenRecordStatusChange",
                        mapOf(Pair("screen_record_status", recordStatus))
                    )
                    Log.d("SelvirelDisplayManager", "Miracast投屏终止,添加FLAG_SECURE标识")
                } else {
                    recordStatus = 3
                    channel?.invokeMethod(
                        "ScreenRecordStatusChange",
                        mapOf(Pair("screen_record_status", recordStatus))
                    )
                    Log.d("SelvirelDisplayManager", "录屏终止,添加FLAG_SECURE标识")
                }
            }
        }
    }

    /**
     * Any Exception is swallowed, and one thrown before the assignment leaves mDisplayManager
     * uninitialized. A null Handler delivers events on the calling thread's Looper.
     */
    fun register(context: Context, enabled: Boolean) {
        try {
            this.enabled = enabled
            mDisplayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            mDisplayManager.registerDisplayListener(this, null)
            // The result is dropped, so this call only logs the current displays.
            queryDisplays()
            Log.d("SelvirelDisplayManager", "App启动")
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Clears the flag whatever displays are present.
     */
    fun stopMonitoring(activity: FlutterActivity) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        callback = null
    }

    /**
     * For example, when a display with id 2 is added, the query returns type 1 and the status is
     * left to the callback, which sets 2. If only the default display is found, the event counts
     * as recording and the status becomes 1.
     */
    override fun onDisplayAdded(displayId: Int) {
        Log.d("SelvirelDisplayManager", "onDisplayAdded():displayId:$displayId")
        val selvirelDisplay = queryDisplays()
        if (selvirelDisplay.hasDisplays()) {
            if (!selvirelDisplay.isMiracasting()) {
                recording = true
                recordStatus = 1
            }
            callback?.onSelvirelStarted(selvirelDisplay)
        }
    }

    override fun onDisplayChanged(displayId: Int) {
        Log.d("SelvirelDisplayManager", "onDisplayChanged():displayId:$displayId")
    }

    /**
     * If a non-default display still remains, the status is not touched here and onSelvirelStopped
     * sets 4.
     */
    override fun onDisplayRemoved(displayId: Int) {
        Log.d("SelvirelDisplayManager", "onDisplayRemoved():displayId:$displayId")
        val selvirelDisplay = queryDisplays()
        // An empty display list reports nothing and leaves the status unchanged. With only the
        // default display left, casting (2) has ended (4), else recording has (3).
        if (selvirelDisplay.hasDisplays()) {
            if (!selvirelDisplay.isMiracasting()) {
                recording = false
                recordStatus = if (recordStatus == 2) 4 else 3
            }
            // For example, with status 2, removing the cast display leaves only the default one,
            // so the status becomes 4 here. The callback then sees 4 and reports it again.
            callback?.onSelvirelStopped(selvirelDisplay)
        }
    }
}
