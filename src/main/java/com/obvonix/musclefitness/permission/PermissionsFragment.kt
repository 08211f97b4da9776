/*
 * Lets a coroutine request permissions through a fragment-owned PermissionRequester.
 */
package com.obvonix.musclefitness.permission

import androidx.fragment.app.Fragment
import com.obvonix.musclefitness.util.PermissionRequester

class PermissionsFragment : Fragment(){
    val permissionHelper = PermissionRequester(this)

    suspend fun requestPermissions(permissions: Array<out String>): List<PermissionsResult> {
        val result = permissionHelper.launchAndAwait(arrayOf(*permissions))
        // Results keep the input order, and any permission missing from the map counts as not
        // granted.
        return permissions.map { PermissionsResult(it, result[it] == true) }
    }
}
