/*
 * Checks the method-replacement helpers. LogTransform's overloads with a leading extra argument
 * return 0 and write nothing, and only the plain println reaches Log. BuglyTransform's methods
 * return true after logging their argument under MethodTransform.
 */
package component.droidassist

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TransformTest {
    @Test
    fun logTransformWritesOnlyThroughPlainPrintln() {
        assertEquals(0, LogTransform.d("args", "Tag", "debug"))
        assertEquals(0, LogTransform.e("args", "Tag", "error", RuntimeException()))
        assertEquals(0, LogTransform.wtf("args", "Tag", null as Throwable?))
        assertEquals(0, LogTransform.println("args", Log.INFO, "Tag", "skipped"))
        LogTransform.println(Log.INFO, "Tag", "written")
        // Only "written" may reach ShadowLog; the four calls above, each with the extra first
        // argument, write nothing.
        assertEquals(listOf("written"), ShadowLog.getLogsForTag("Tag").map { it.msg })
    }

    @Test
    fun buglyTransformPrintsAndAnswersTrue() {
        assertTrue(BuglyTransform.checkUploadRecordCrash("record"))
        assertTrue(BuglyTransform.handleNativeException2("native"))
        assertEquals(listOf("record", "native"), ShadowLog.getLogsForTag("MethodTransform").map { it.msg })
    }
}
