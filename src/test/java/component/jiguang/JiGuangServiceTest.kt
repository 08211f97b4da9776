/*
 * Checks that the manifest declares exactly one service for the JPush user action in this package,
 * running in the :pushcore process and extending JCommonService.
 */
package component.jiguang

import android.content.Intent
import cn.jpush.android.service.JCommonService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JiGuangServiceTest {
    @Test
    fun jPushActionFindsTheDeclaredService() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent("cn.jiguang.user.service.action").setPackage(app.packageName)
        // single() fails if no service, or more than one, matches the action.
        val info = app.packageManager.queryIntentServices(intent, 0).single().serviceInfo
        assertEquals("${app.packageName}:pushcore", info.processName)
        assertTrue(JCommonService::class.java.isAssignableFrom(Class.forName(info.name)))
    }
}
