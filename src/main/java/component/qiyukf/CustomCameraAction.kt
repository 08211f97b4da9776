/*
 * Wraps a camera action with a one-second click debounce and a camera-permission check. W calls
 * the parent's W once CAMERA is granted. Otherwise it hands the activity, the permission and this
 * action to the injected requestPermission callback.
 */
package component.qiyukf

import android.Manifest
import android.app.Activity
import com.obvonix.musclefitness.permission.Permissions
import com.qiyukf.unicorn.api.customization.action.BaseAction
import com.qiyukf.unicorn.api.customization.action.CameraAction

class CustomCameraAction(
    private val requestPermission: (activity: Activity, permissions: Array<String>, action: BaseAction) -> Unit,
    iconUrl: Int,
    titleId: String,
) : CameraAction(iconUrl, titleId) {
    /**
     * Zero means no click yet, so the first click always passes the debounce.
     */
    private var lastClickTime = 0L

    override fun W() {
        if (lastClickTime != 0L && System.currentTimeMillis() - lastClickTime < 1000L) {
            // 忽略一秒内的重复点击
            return
        }
        // Recorded before the permission check, so a denied attempt also starts the one-second
        // window.
        lastClickTime = System.currentTimeMillis()
        if (Permissions.arePermissionsGranted(activity, Manifest.permission.CAMERA))
            super.W()
        else requestPermission(
            activity,
            arrayOf(
                Manifest.permission.CAMERA,
            ), this
        )
    }
}
