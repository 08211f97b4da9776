/*
 * Fetches the device's OAID through MdidSdkHelper and hands it to suspending callers. getOaid
 * returns the cached id once a result has arrived. Before that, requestOaid queues a listener and
 * calls initSdk, which loads the native library, passes the asset certificate to InitCert and
 * starts InitSdk with this object as the callback. onSupport caches the id, marks it ready and
 * notifies every queued listener, while a rejecting InitSdk code notifies them with an empty
 * string instead. All of this state lives in the object's fields and is shared by every caller.
 */
package oaid

import android.content.Context
import android.util.Log
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import component.droidassist.SystemTransform
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Registers itself as the SDK callback. Every getOaid call made before the first result queues a
 * listener, and onSupport (or an InitSdk error code) resumes it.
 */
object OaidHelper : IIdentifierListener {

    /**
     * Holds what InitCert returned on the last successful call.
     */
    private var certInited: Boolean = false

    /**
     * Only Error subclasses are caught here, so an Exception from reading or InitCert passes up
     * into initSdk.
     */
    private fun initCert(context: Context) {
        try {
            val certificate = readCertPem(context)
            certInited = MdidSdkHelper.InitCert(context, certificate)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }


    /**
     * Guards initSdk so InitSdk runs once, while callers that arrive during that run just queue
     * and wait for onSupport.
     */
    private var sdkInited: Boolean = false
    /**
     * Volatile so a value written by onSupport is visible to getOaid on other threads.
     */
    @Volatile
    private var oaidReady: Boolean = false
    /**
     * Listeners are never removed, so each notification reaches every caller ever queued and
     * relies on the isActive check to skip finished ones.
     */
    private val listeners: MutableList<OaidListener> = CopyOnWriteArrayList()
    @Volatile
    private var oaid: String = ""

    /**
     * The fast path is taken once onSupport has run even if it stored "". For example, a null
     * supplier makes every later call return "" at once without a new init.
     */
    suspend fun getOaid(context: Context): String {
        return if (oaidReady) {
            oaid
        } else {
            requestOaid(context)
        }
    }

    /**
     * The listener is added before initSdk, so a callback fired while InitSdk is still running
     * already finds it.
     */
    private suspend fun requestOaid(context: Context): String {
        return suspendCancellableCoroutine { continuation ->
            addListener(object : OaidListener {
                override fun onOaidReceived(oaid: String) {
                    try {
                        Log.d("MiitmdidHelper", "onOaidCall: oaid: $oaid")
                        // Skips cancelled coroutines and ones already resumed by an earlier
                        // notification, since resuming a completed continuation throws.
                        if (continuation.isActive) {
                            Log.d("MiitmdidHelper", "onOaidCall: continuation.resume")
                            continuation.resume(oaid)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            initSdk(context)
        }
    }

    private fun initSdk(context: Context) {
        // Stays 0 if InitSdk throws an Error, which lands in the unknown branch below and resets
        // init.
        var code = 0
        // Set before anything can throw, so init runs at most once while it may still answer.
        if (!sdkInited) {
            sdkInited = true
            loadNativeLibrary()
            initCert(context)
            try {
                MdidSdkHelper.setGlobalTimeout(5000)
                // Passing this as the IIdentifierListener routes the SDK's result into onSupport.
                code = MdidSdkHelper.InitSdk(context, true, true, false, false, this)
            } catch (e: Error) {
                e.printStackTrace()
            }

            when (code) {
                1008611 -> {
                    Log.w("MiitmdidHelper", "manufacturer not supported")
                }
                1008612 -> {
                    Log.w("MiitmdidHelper", "device not supported")
                }
                1008613 -> {
                    Log.w("MiitmdidHelper", "failed to load config file")
                }
                1008616 -> {
                    Log.w("MiitmdidHelper", "cert not init or check not pass")
                }
                1008615 -> {
                    Log.w("MiitmdidHelper", "sdk call error")
                }
                1008610 -> {
                    Log.i("MiitmdidHelper", "result ok (sync)")
                }
                1008614 -> {
                    Log.i("MiitmdidHelper", "result delay (async)")
                }
                else -> {
                    Log.w("MiitmdidHelper", "getDeviceIds: unknown code: $code")
                }
            }
            // Only codes 1008610 and 1008614 bring onSupport: on any other, the waiting callers get an
            // empty oaid now and the next getOaid inits again.
            if (code != 1008610 && code != 1008614) {
                sdkInited = false
                listeners.forEach { it.onOaidReceived("") }
            }
        }
    }

    /**
     * Any Throwable is printed and init continues, and an Error this causes later in InitSdk is
     * caught there.
     */
    private fun loadNativeLibrary() {
        try {
            SystemTransform.loadLibrary(
                "static void java.lang.System.loadLibrary(java.lang.String) at component/miitmdid/MiitmdidHelper.loadLibrary",
                "msaoaidsec"
            )
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Rejoins the asset line by line with '\n', so the text always ends in a newline. Returns ""
     * on an IOException, and closing the underlying stream in finally also releases the reader.
     */
    private fun readCertPem(context: Context): String {
        var assetInputStream: InputStream? = null
        try {
            assetInputStream =
                context.assets.open("com.example.musclefitness.cert.pem")
            val inReader = BufferedReader(InputStreamReader(assetInputStream))
            val result = StringBuilder()
            var readLine: String?
            while (inReader.readLine().also { readLine = it } != null) {
                result.append(readLine).append('\n')
            }
            return result.toString()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            assetInputStream?.close()
        }
        return ""
    }

    private fun addListener(listener: OaidListener) {
        listeners.add(listener)
    }

    /**
     * oaidReady is set even for a null supplier, which stops any further init for the life of the
     * object.
     */
    override fun onSupport(supplier: IdSupplier?) {
        oaidReady = true
        if (supplier != null) {
            val support = supplier.isSupported
            val limit = supplier.isLimited
            val oaid = supplier.oaid ?: ""
            this.oaid = oaid
            val ids = "support: $support limit: $limit  OAID: $oaid"
            Log.d("MiitmdidHelper", "onSupport: ids: $ids")
        } else {
            Log.d("MiitmdidHelper", "onSupport: supplier == null")
        }
        // Notifies all listeners, including ones already resumed, which are skipped by their
        // isActive check.
        listeners.forEach {
            it.onOaidReceived(oaid)
        }
    }
}
