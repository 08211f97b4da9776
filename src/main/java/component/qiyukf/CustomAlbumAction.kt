/*
 * Wraps an album action with a one-second click debounce and a storage-permission check. When read
 * and write external storage are both granted, W hands off to the parent's W. Otherwise it passes
 * the activity, both permissions and this action to the injected requestPermission callback.
 */
package component.qiyukf

import android.Manifest
import android.app.Activity
import com.obvonix.musclefitness.permission.Permissions
import com.qiyukf.unicorn.api.customization.action.AlbumAction
import com.qiyukf.unicorn.api.customization.action.BaseAction

class CustomAlbumAction(
    private val requestPermission: (activity: Activity, permissions: Array<String>, action: BaseAction) -> Unit,
    iconUrl: Int,
    titleId: String,
) : AlbumAction(iconUrl, titleId) {

    /**
     * Zero means no click yet, which lets the first click skip the debounce.
     */
    private var lastClickTime = 0L

    override fun W() {
        if (lastClickTime != 0L && System.currentTimeMillis() - lastClickTime < 1000L) {
            // 忽略一秒内的重复点击
            return
        }
        // The timestamp is set before the permission check, so a click that only triggers a
        // permission request still blocks clicks for the next second.
        lastClickTime = System.currentTimeMillis()
        if (Permissions.arePermissionsGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
            super.W()
        else requestPermission(
            activity,
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
            ), this
        )
    }
}
