package com.obvonix.musclefitness.util

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts

/**
 * 权限申请分发（[RequestMultiplePermissions]）
 */
class PermissionRequester(caller: ActivityResultCaller) :
    ActivityLauncher<Array<String>, Map<String, Boolean>>(
        caller,
        ActivityResultContracts.RequestMultiplePermissions()
    )
