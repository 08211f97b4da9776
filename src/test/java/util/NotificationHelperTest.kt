/*
 * Checks that formatTime turns seconds into zero-padded minutes and seconds.
 */
package util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {
    @Test
    fun formatTimeGivesMinutesAndSeconds() {
        assertEquals("00:07", NotificationHelper.formatTime(7))
        assertEquals("02:14", NotificationHelper.formatTime(134))
        // 3725 s is 62 min 5 s; minutes are not folded into hours.
        assertEquals("62:05", NotificationHelper.formatTime(3725))
    }
}
