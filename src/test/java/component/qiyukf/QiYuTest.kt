/*
 * Covers the customer-service integration. The qiyukf channel configures Unicorn, and
 * openCustomerPage starts QiYuCustomerActivity, which shows either the chat fragment or an error
 * view with retry. The file also tests the SDK hooks for events, attachment actions and image
 * loading. init and openPage go through MainActivity's channel, and Unicorn's options and user
 * info are then read straight from the SDK. QiYuUnicorn and Unicorn keep static state, which reset
 * clears after every test so that one test's user cannot leak into the next.
 */
package component.qiyukf

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.obvonix.musclefitness.MainActivity
import com.obvonix.musclefitness.R
import com.obvonix.musclefitness.callDart
import com.obvonix.musclefitness.permission.PermissionTipsDialog
import com.qiyukf.unicorn.api.ImageLoaderListener
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.customization.action.BaseAction
import com.qiyukf.unicorn.api.event.EventCallback
import com.qiyukf.unicorn.api.event.UnicornEventBase
import com.qiyukf.unicorn.api.event.entry.RequestPermissionEventEntry
import com.qiyukf.unicorn.ui.fragment.ServiceMessageFragment
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class QiYuTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built per test instance, so each test gets its own MainActivity.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @After
    fun reset() {
        // userData and data live on the QiYuUnicorn object, so they outlive the test instance;
        // they are reset here together with the SDK's login.
        QiYuUnicorn.userData = UserData()
        QiYuUnicorn.data = arrayListOf()
        Unicorn.logout()
    }

    /**
     * registerTime and the login and VIP flags are fixed; only uid and avatar vary between tests.
     */
    private fun init(uid: String, avatar: String) =
        main.callDart("qiyukf", "init", mapOf("isLogin" to true, "isVip" to true, "uid" to uid, "avatar" to avatar, "registerTime" to 7))

    private fun openPage(): QiYuCustomerActivity {
        // Two rows of extra user data, which the SDK later receives after the rows init supplies.
        val rows = listOf(mapOf("key" to "k1", "label" to "L1", "value" to "v1"), mapOf("key" to "k2", "label" to "L2", "value" to "v2"))
        assertEquals(true, main.callDart("qiyukf", "openCustomerPage", mapOf("data" to rows)).value)
        val intent = shadowOf(main).nextStartedActivity
        // Built from the intent that openPage's channel call started, so it sees the same extras.
        return Robolectric.buildActivity(QiYuCustomerActivity::class.java, intent).setup().get()
    }

    /**
     * Null when the page shows its error view instead of the chat.
     */
    private fun chat(page: FragmentActivity) = page.supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    @Test
    fun customerPageThroughChannel() {
        assertEquals(true, init("u1", "https://a.example/me.png").value)
        assertEquals("https://a.example/me.png", Unicorn.getOptions().uiCustomization.rightAvatar)
        val page = openPage()
        assertTrue(chat(page) is ServiceMessageFragment)
        assertEquals(View.GONE, page.findViewById<View>(R.id.placeholderView).visibility)
        val info = Unicorn.getUserInfo()
        assertEquals("u1", info.userId)
        // The two openPage rows come last, after three others; row 0 is hidden and row 2 holds the
        // uid.
        val rows = JSONArray(info.data)
        assertEquals(5, rows.length())
        assertTrue(rows.getJSONObject(0).getBoolean("hidden"))
        assertEquals("u1", rows.getJSONObject(2).getString("value"))
        assertEquals("k2", rows.getJSONObject(4).getString("key"))
        assertEquals("2", rows.getJSONObject(4).getString("index"))
        // logout clears the user info that Unicorn holds.
        assertEquals(true, main.callDart("qiyukf", "logout").value)
        assertNull(Unicorn.getUserInfo())
    }

    @Test
    fun failureShowsErrorAndRetrySendsAgain() {
        // An empty uid makes the page show the error view with no chat, and an empty avatar falls
        // back to the app's logo resource.
        init("", "")
        assertEquals("android.resource://com.obvonix.musclefitness/drawable/qiyu_app_logo",
            Unicorn.getOptions().uiCustomization.rightAvatar)
        val page = openPage()
        assertNull(chat(page))
        val retry = page.findViewById<View>(R.id.btnRetry)
        assertTrue(retry.isShown && page.findViewById<View>(R.id.errorView).isShown)
        // Giving a uid through associatedUser and then pressing retry is enough for the page to
        // load the chat with that user.
        main.callDart("qiyukf", "associatedUser", mapOf("uid" to "u2"))
        retry.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(chat(page) is ServiceMessageFragment)
        assertEquals("u2", Unicorn.getUserInfo().userId)
    }

    /**
     * Records what an event hands back: the entry when processing goes on, or a flag when the
     * event is intercepted.
     */
    class Callback : EventCallback<RequestPermissionEventEntry?> {
        var processed: RequestPermissionEventEntry? = null
        var intercepted = false
        override fun onProcessEventSuccess(entry: RequestPermissionEventEntry?) { processed = entry }
        override fun onInterceptEvent() { intercepted = true }
    }

    @Test
    fun eventFactory() {
        val factory = Unicorn.getOptions().sdkEvents.eventProcessFactory
        assertTrue(factory.eventOf(1) is QiYuUnicorn.DemoConnectionResultEvent)
        @Suppress("UNCHECKED_CAST")
        val event = factory.eventOf(5) as UnicornEventBase<RequestPermissionEventEntry?>
        val entry = RequestPermissionEventEntry().apply { scenesType = 1 }
        val noActivity = Callback()
        // Given the application instead of an activity, the permission event passes the entry
        // straight on without asking.
        event.onEvent(entry, app, noActivity)
        assertSame(entry, noActivity.processed)
        // Maps each scene to the permissions the tips dialog should list. Scene 10 has none, so no
        // dialog appears and the event is intercepted.
        mapOf(
            0 to arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), 1 to arrayOf(CAMERA, RECORD_AUDIO),
            7 to arrayOf(CAMERA), 8 to arrayOf(RECORD_AUDIO), 10 to null
        ).forEach { (scene, permissions) ->
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val callback = Callback()
            event.onEvent(RequestPermissionEventEntry().apply { scenesType = scene }, activity, callback)
            ShadowLooper.idleMainLooper()
            val dialog = activity.supportFragmentManager.fragments.filterIsInstance<PermissionTipsDialog>().singleOrNull()
            // The dialog's arguments hold the list under exactly this key.
            assertArrayEquals(permissions, dialog?.arguments?.getStringArray("rermissions"))
            assertEquals(permissions == null, callback.intercepted)
            // With an activity, the event never completes on its own: it either waits on the
            // dialog or is intercepted.
            assertNull(callback.processed)
        }
    }

    @Test
    fun actionsAskPermissionThenStartPickerOncePerSecond() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val asked = mutableListOf<Array<String>>()
        // Records the permissions each action asks for, and grants none.
        val ask = { _: Activity, permissions: Array<String>, _: BaseAction -> asked += permissions; Unit }
        // Each action is paired with the permissions it needs and with the activity action and
        // MIME type it should start once they are granted.
        val actions = listOf(
            Triple(CustomAlbumAction(ask, 0, ""), arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), Intent.ACTION_PICK to "image/*"),
            Triple(CustomCameraAction(ask, 0, ""), arrayOf(CAMERA), MediaStore.ACTION_IMAGE_CAPTURE to null),
            Triple(CustomVideoAlbumAction(ask, 0, ""), arrayOf(CAMERA), Intent.ACTION_PICK to "video/*"),
        )
        actions.forEach { (action, permissions) ->
            action.activity = activity
            // Without permissions, two calls in a row must produce exactly one permission request.
            action.W()
            action.W()
            assertArrayEquals(permissions, asked.single())
            asked.clear()
        }
        // the debounce reads System.currentTimeMillis, which Robolectric's clock does not drive in app code
        Thread.sleep(1100)
        // With permissions granted, two calls start exactly one activity; denying them afterwards
        // keeps the next action's check independent.
        actions.forEach { (action, permissions, intent) ->
            shadowOf(app).grantPermissions(*permissions)
            action.W()
            action.W()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(intent, started.action to started.type)
            assertNull(shadowOf(activity).nextStartedActivity)
            shadowOf(app).denyPermissions(*permissions)
        }
        // Granted permissions never lead to another request.
        assertTrue(asked.isEmpty())
    }

    @Test
    fun glideLoaderHandsLocalImageToListener() {
        // A 4×3 PNG in the cache is loaded by path with 0 for both target sizes, and the listener
        // must see the image at its own size.
        val file = File(app.cacheDir, "qiyu.png")
        file.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        var loaded: Bitmap? = null
        var failed: Throwable? = null
        GlideImageLoader(app).loadImage(file.path, 0, 0, object : ImageLoaderListener {
            override fun onLoadComplete(bitmap: Bitmap) { loaded = bitmap }
            override fun onLoadFailed(throwable: Throwable) { failed = throwable }
        })
        // Up to 200 rounds of 25 ms, about 5 s, idling the main looper each time so that a result
        // posted to it is delivered.
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (loaded != null || failed != null) break
            Thread.sleep(25)
        }
        assertNull(failed)
        assertEquals(4 to 3, loaded!!.width to loaded!!.height)
    }
}
