/*
 * Checks ByteArrayMediaDataSource over the bytes 0 to 9: a read into an offset, a read clipped at
 * the end, and -1 at the end.
 */
package app.media

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ByteArrayMediaDataSourceTest {
    @Test
    fun readsInsideAcrossAndPastTheEnd() {
        val source = ByteArrayMediaDataSource(ByteArray(10) { it.toByte() })
        assertEquals(10L, source.size)
        val buffer = ByteArray(6)
        assertEquals(3, source.readAt(2, buffer, 1, 3))
        assertArrayEquals(byteArrayOf(0, 2, 3, 4, 0, 0), buffer)
        // Asks for 5 bytes from position 8, but only 8 and 9 remain, so 2 is returned.
        assertEquals(2, source.readAt(8, buffer, 0, 5))
        assertArrayEquals(byteArrayOf(8, 9), buffer.copyOf(2))
        assertEquals(-1, source.readAt(10, buffer, 0, 1))
    }
}
