/*
 * Registers a launcher for the given contract when constructed, and passes each result to the
 * current callback; a result is dropped while the callback is null.
 */
package com.obvonix.musclefitness.util

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract

/**
 * [ActivityResultCaller] 结果回调分发
 */
abstract class ActivityResultDispatcher<I, O>(caller: ActivityResultCaller, contract: ActivityResultContract<I, O>) {

    private var callback: ((O) -> Unit)? = null
    /**
     * AndroidX requires registering before the caller reaches STARTED, so this happens in the
     * constructor.
     */
    private val launcher: ActivityResultLauncher<I> = caller.registerForActivityResult(
        contract
    ) { callback?.invoke(it) }

}
