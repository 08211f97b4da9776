/*
 * Checks the wechat channel on a device without WeChat. init succeeds, and every call answers with
 * isAppInstalled false, the configured appId and secret, and a failure type. A second test checks
 * the image path used for sharing, which re-encodes a file as a JPEG of at most 200 KB at full
 * width. It also checks that sharing still fails without WeChat, whether or not the file exists.
 */
package component.wechat

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.obvonix.musclefitness.MainActivity
import com.obvonix.musclefitness.callDart
import com.obvonix.musclefitness.util.CommonUtil
import com.obvonix.musclefitness.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class WechatPluginTest {
    @Test
    fun withoutWechatEveryCallAnswersNotInstalled() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(true, activity.callDart("wechat", "init").value)
        val installed = activity.callDart("wechat", "isAppInstalled").value as Map<*, *>
        assertEquals(false, installed["isAppInstalled"])
        assertEquals("您还未安装微信，请安装微信后重试", installed["unInstalledMessage"])

        val auth = activity.callDart("wechat", "auth").value as Map<*, *>
        // The secret is not pinned; it is taken from this answer and expected unchanged in every
        // later one.
        val secret = auth["secret"] as String
        assertTrue(secret.isNotEmpty())
        assertEquals(
            mapOf("isAppInstalled" to false, "appId" to "YOUR_WECHAT_APP_ID", "secret" to secret, "type" to 0,
                "code" to "", "errCode" to 0, "errStr" to "", "transaction" to ""),
            auth
        )
        val notInstalled = mapOf("isAppInstalled" to false, "appId" to "YOUR_WECHAT_APP_ID", "secret" to secret)
        assertEquals(notInstalled + ("type" to 0), activity.callDart("wechat", "pay", mapOf("prepayId" to "p1")).value)
        // autoPay answers a bare 1, not a map.
        assertEquals(1, activity.callDart("wechat", "autoPay", mapOf("preEntrustWebId" to "w1")).value)
        // Share types 0, 2 and 3 on platform 1 all answer type 3.
        for (type in listOf(0, 2, 3)) {
            val args = mapOf("sharePlatform" to 1, "shareType" to type)
            assertEquals(notInstalled + ("type" to 3), activity.callDart("wechat", "share", args).value)
        }

        // 微信回调页把 intent 交给 WechatApi 后关闭
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java).create().get().isFinishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun imageShareCompressesTheFileToAJpegOfAtMost200Kb() {
        // Seeded, so the noise and the PNG size are the same on every run.
        val random = Random(7)
        val bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)
        // Random opaque pixels, with alpha forced to 0xFF, barely compress, so the PNG ends up
        // above the 204800-byte limit; the assertion below makes sure of that.
        bitmap.setPixels(IntArray(600 * 600) { random.nextInt() or (0xFF shl 24) }, 0, 600, 0, 0, 600, 600)
        val file = File.createTempFile("share", ".png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(file.length() > 200 * 1024)

        // A null result fails the test here; the limit is 200 * 1024 = 204800 bytes.
        val jpeg = CommonUtil.decodeFileToJpegBytes(file.path, 200 * 1024)!!
        assertTrue(jpeg.size <= 200 * 1024)
        val options = BitmapFactory.Options()
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, options)
        assertEquals("image/jpeg", options.outMimeType)
        // The width stays 600, so the size limit is met without scaling the image down.
        assertEquals(600, options.outWidth)

        // without WeChat, and with a file that is gone, the share fails (3)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.callDart("wechat", "init")
        val image = mapOf("sharePlatform" to 0, "shareType" to 1, "imageFilePath" to file.path)
        assertEquals(3, (activity.callDart("wechat", "share", image).value as Map<*, *>)["type"])
        file.delete()
        assertEquals(3, (activity.callDart("wechat", "share", image).value as Map<*, *>)["type"])
    }
}
