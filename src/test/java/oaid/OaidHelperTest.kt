/*
 * Checks OaidHelper.getOaid on the main dispatcher. Callers that arrive while the SDK has not
 * answered all wait and then get the same id. A failed start answers an empty string, and once an
 * id is known it is returned from a cache. The test sets MdidSdkHelper's error code and supplier,
 * which decides when the waiting callers resume.
 */
package oaid

import android.os.Looper
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IdSupplier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OaidHelperTest {
    private fun supplier(id: String) = object : IdSupplier {
        override fun isSupported() = true
        override fun isLimited() = false
        override fun getOaid() = id
    }

    @Test
    fun waitingCallersGetTheOaidThenTheCacheAnswers() {
        val context = RuntimeEnvironment.getApplication()
        // a device the SDK does not support: the caller gets an empty oaid, and the next call inits again
        MdidSdkHelper.setErrorCode(1008612)
        // Dispatchers.Main runs on the Robolectric main looper, so nothing happens until that
        // looper is idled.
        val unsupported = CoroutineScope(Dispatchers.Main).async { OaidHelper.getOaid(context) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", unsupported.getCompleted())
        MdidSdkHelper.setErrorCode(0)

        val first = CoroutineScope(Dispatchers.Main).async { OaidHelper.getOaid(context) }
        val second = CoroutineScope(Dispatchers.Main).async { OaidHelper.getOaid(context) }
        shadowOf(Looper.getMainLooper()).idle()
        // Both callers are suspended, because no supplier has answered yet.
        assertTrue(!first.isCompleted && !second.isCompleted)

        MdidSdkHelper.setSupplier(supplier("oaid-1"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("oaid-1", first.getCompleted())
        assertEquals("oaid-1", second.getCompleted())

        // a new supplier would answer a new start of the SDK; the cache answers instead
        MdidSdkHelper.setSupplier(null)
        // runBlocking on the test thread never idles the main looper, so this answer can only come
        // without waiting on the SDK.
        assertEquals("oaid-1", runBlocking { OaidHelper.getOaid(context) })
    }
}
