/*
 * Checks that resultStatus alone decides which of isSuccess, isUserCancelled and isPending holds.
 * 9000, 6001 and 8000 each set exactly one of them, while 4000 and a missing status set none.
 */
package app.alipay

import org.junit.Assert.assertEquals
import org.junit.Test

class AliPayResultTest {
    @Test
    fun statusDecidesSuccessCancelAndPending() {
        fun rules(status: String?) = AliPayResult(mapOf("resultStatus" to status)).run {
            listOf(isSuccess(), isUserCancelled(), isPending())
        }
        assertEquals(listOf(true, false, false), rules("9000"))
        assertEquals(listOf(false, true, false), rules("6001"))
        assertEquals(listOf(false, false, true), rules("8000"))
        assertEquals(listOf(false, false, false), rules("4000"))
        assertEquals(listOf(false, false, false), rules(null))
    }
}
