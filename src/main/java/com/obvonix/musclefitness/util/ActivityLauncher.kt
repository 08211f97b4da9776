/*
 * Wraps an Activity Result launcher so one registered contract can be started with a per-call
 * callback or awaited from a coroutine. The contract is registered in the constructor, so the
 * instance must be created while the caller still allows registration. Only one callback is
 * stored, and each launch replaces it.
 */
package com.obvonix.musclefitness.util

import android.content.ActivityNotFoundException
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

open class ActivityLauncher<I, O>(caller: ActivityResultCaller, contract: ActivityResultContract<I, O>) {

    /**
     * The lambda reads callback when a result arrives, so the result goes to whichever callback
     * the latest launch set.
     */
    private val launcher: ActivityResultLauncher<I> = caller.registerForActivityResult(contract) { callback?.invoke(it) }
    private var callback: ((o: O) -> Unit)? = null

    open fun launch(input: I, callback: ((o: O) -> Unit)?) {
        // The callback is stored before launching so that it is in place when the result is
        // delivered.
        this.callback = callback
        try {
            launcher.launch(input)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            // No activity takes the input, so no result comes: the callback gets null at once.
            @Suppress("UNCHECKED_CAST")
            callback?.invoke(null as O)
        }
    }

    // A null result cancels the waiting coroutine.
    open suspend fun launchAndAwait(input: I): O = suspendCancellableCoroutine {
        launch(input) { result ->
            if (it.isActive) {
                if (result != null) {
                    it.resume(result)
                } else {
                    it.cancel()
                }
            }
        }
    }
}
