/*
 * Holds one permission name with its grant flag, which is readable only through isGranted().
 */
package com.obvonix.musclefitness.permission

/**
 * 单个权限的申请结果
 */
data class PermissionsResult(val permission: String, private val granted: Boolean) {
    fun isGranted(): Boolean = granted
}
