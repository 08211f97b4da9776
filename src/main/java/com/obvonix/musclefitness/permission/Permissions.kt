/*
 * Checks runtime permissions and, when any is missing, runs a suspending flow: a tips dialog, then
 * a request through a PermissionsFragment held in the activity's fragment manager, then, if that
 * request is denied, a second dialog that can open the app's settings screen.
 * showPermissionTipsDialogSync turns each dialog's callback into a suspended result, so
 * requestPermissions can run these steps in order. The fragment is found by its class-name tag and
 * is added only when absent.
 */
package com.obvonix.musclefitness.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class Permissions {

    companion object PermissionChecker {

        fun isSupported(): Boolean = true

        fun arePermissionsGranted(context: Context, vararg permissions: String): Boolean {
            // isSupported always returns true, so this shortcut applies only when no permissions
            // are passed; an empty list counts as granted.
            if (!isSupported() || permissions.isEmpty()) return true
            var result = true
            for (permission in permissions) {
                val granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                // The non-short-circuit `and` still checks every permission after a denial. For
                // example, with the first denied and the second granted, the result ends as false.
                result = result and granted
            }
            return result
        }
    }

    suspend fun requestPermissions(activity: FragmentActivity, permissions: Array<out String>): Boolean {
        if (arePermissionsGranted(activity, permissions = permissions)) {
            return true
        }
        val copy: Array<out String> = permissions.copyOf()
        // Declining the first dialog returns false before any system request is made.
        if (!showPermissionTipsDialogSync(activity, copy)) return false
        val fragment = activity.supportFragmentManager.findOrAddFragment()
        val result: List<PermissionsResult> = fragment.requestPermissions(copy)
        // Uses `all`, so an empty result list would count as granted.
        val granted = result.all { it.isGranted() }
        if (granted) {
            return true
        }
        // The second dialog is shown with gotoSettings set to true. Confirming it opens settings,
        // but the call still returns false.
        val showRationale = showPermissionTipsDialogSync(activity, copy, true)
        if (showRationale) {
            openAppSettings(activity)
        }
        return false
    }

    fun showPermissionTipsDialog(activity: FragmentActivity, permissions: Array<out String>, gotoSettings: Boolean, onAction: (Boolean) -> Unit) {
        val dialog = PermissionTipsDialog.newInstance(permissions, gotoSettings)
        dialog.callback = onAction
        dialog.show(activity.supportFragmentManager, PermissionTipsDialog::class.java.name)
    }

    private suspend fun showPermissionTipsDialogSync(
        activity: FragmentActivity,
        permissions: Array<out String>,
        gotoSettings: Boolean = false
    ): Boolean = suspendCancellableCoroutine {
        showPermissionTipsDialog(activity, permissions, gotoSettings) { isOk ->
            if (!it.isActive) return@showPermissionTipsDialog
            it.resume(isOk)
        }
    }

    private fun FragmentManager.findFragment(): PermissionsFragment? {
        return findFragmentByTag(PermissionsFragment::class.java.name) as PermissionsFragment?
    }

    private fun FragmentManager.findOrAddFragment(): PermissionsFragment {
        return findFragment() ?: PermissionsFragment().also {
            // commitNowAllowingStateLoss adds the fragment synchronously, so the caller can use it
            // at once, even after the activity's state has been saved.
            beginTransaction().add(it, PermissionsFragment::class.java.name).commitNowAllowingStateLoss()
        }
    }

    private fun openAppSettings(activity: Activity) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package name is a fixed string and is not read from the activity.
        intent.data = Uri.fromParts("package", "com.obvonix.musclefitness", null)
        activity.startActivity(intent)
    }
}
