/*
 * Adds a one-second click debounce and a camera-permission check to a video album action. W calls
 * the parent's W once CAMERA is granted. Otherwise it passes the activity, the permission and this
 * action to the injected requestPermission callback.
 */
package component.qiyukf

import android.Manifest
import android.app.Activity
import com.obvonix.musclefitness.permission.Permissions
import com.qiyukf.unicorn.api.customization.action.BaseAction
import com.qiyukf.unicorn.api.customization.action.VideoAlbumAction

class CustomVideoAlbumAction(
    private val requestPermission: (activity: Activity, permissions: Array<String>, action: BaseAction) -> Unit,
    iconUrl: Int,
    titleId: String,
) : VideoAlbumAction(iconUrl, titleId) {

    /**
     * Zero marks no prior click, letting the first click bypass the debounce.
     */
    private var lastClickTime = 0L

    override fun W() {
        if (lastClickTime != 0L && System.currentTimeMillis() - lastClickTime < 1000L) {
            // 忽略一秒内的重复点击
            return
        }
        // Stored before the permission check, so even a click that only requests permission blocks
        // repeats for a second.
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
