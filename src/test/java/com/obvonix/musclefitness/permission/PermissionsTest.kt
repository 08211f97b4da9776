/*
 * request starts the suspending call in a coroutine on Dispatchers.Main and idles the looper, so
 * the call runs up to its first wait. dialog finds the PermissionTipsDialog by its class-name tag.
 * answer plays the system's reply through onRequestPermissionsResult. Results are read with
 * getCompleted, which throws if the Deferred has not finished, so each of those assertions also
 * proves the flow ended.
 */
package com.obvonix.musclefitness.permission

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.obvonix.musclefitness.R
import com.obvonix.musclefitness.util.ActivityLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper

/** The permission request: tips dialog, system request, settings dialog. */
@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh activity and no
     * dialog carries over.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun request(vararg p: String) =
        CoroutineScope(Dispatchers.Main).async { Permissions().requestPermissions(activity, p) }.also { idleMainLooper() }

    private fun dialog() =
        activity.supportFragmentManager.findFragmentByTag(PermissionTipsDialog::class.java.name) as PermissionTipsDialog?

    private fun view(id: Int): View = dialog()!!.requireView().findViewById(id)

    /**
     * Idles after the click so the dismissal and the coroutine's resumption are processed before
     * the next assertion.
     */
    private fun click(id: Int) = view(id).performClick().also { idleMainLooper() }

    /** Answers the system request, granting those in [granted]. */
    private fun answer(vararg granted: String) {
        // lastRequestedPermission holds the permissions and request code the activity passed to
        // the system request.
        val req = shadowOf(activity).lastRequestedPermission
        shadowOf(activity).clearNextStartedActivities() // the system's own request screen
        // Granting on the shadow application makes later permission checks agree with this answer;
        // the held-now requests at the end of the first test rely on that.
        shadowOf(activity.application).grantPermissions(*granted)
        // Permissions not listed are reported denied, so answer() with no arguments denies all of
        // them.
        val results = req.requestedPermissions.map { if (it in granted) PERMISSION_GRANTED else PERMISSION_DENIED }
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results.toIntArray())
        idleMainLooper()
    }

    @Test
    fun grantedAfterTipsAndSystemRequest() {
        val result = request(CAMERA, RECORD_AUDIO)
        assertEquals("下一步", (view(R.id.confirmButton) as TextView).text)
        assertNull(shadowOf(activity).lastRequestedPermission)
        // Confirming closes the tips dialog and only then issues the system request, for both
        // permissions in the order given.
        click(R.id.confirmButton)
        assertNull(dialog())
        assertEquals(listOf(CAMERA, RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        answer(CAMERA, RECORD_AUDIO)
        assertEquals(true, result.getCompleted())
        assertNull(dialog())
        // Held now, or none asked: true at once with no dialog.
        assertEquals(true, request(CAMERA, RECORD_AUDIO).getCompleted())
        assertEquals(true, request().getCompleted())
        assertNull(dialog())
    }

    @Test
    fun deniedShowsSettingsDialogWhoseConfirmOpensAppSettings() {
        val result = request(CAMERA, RECORD_AUDIO)
        click(R.id.confirmButton)
        // Granting only CAMERA leaves RECORD_AUDIO denied, which moves the flow on to the settings
        // dialog.
        answer(CAMERA)
        assertEquals("相机、麦克风权限未开启", (view(R.id.titleView) as TextView).text)
        assertEquals("设置", (view(R.id.confirmButton) as TextView).text)
        assertNull(shadowOf(activity).nextStartedActivity)
        click(R.id.confirmButton)
        // The result is already false once settings is confirmed; nothing waits for a return from
        // the settings screen.
        assertEquals(false, result.getCompleted())
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals(Uri.parse("package:com.obvonix.musclefitness"), intent.data)
    }

    @Test
    fun closeOnEitherDialogGivesFalse() {
        val first = request(CAMERA)
        // Closing the tips dialog ends the request with false and never reaches the system
        // request.
        click(R.id.closeButton)
        assertEquals(false, first.getCompleted())
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertNull(dialog())

        val second = request(CAMERA)
        click(R.id.confirmButton)
        // Denying everything leads to the settings dialog, and closing that one also gives false
        // without opening settings.
        answer()
        click(R.id.closeButton)
        assertEquals(false, second.getCompleted())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(dialog())
    }

    @Test
    fun dialogTextAndIconPerPermissionAndMode() {
        val media = "更换头像，拍摄照片，或向客服发送图片和视频"
        // Each case gives the permissions, the (n, d) pair the texts are built from, and the
        // (tips, settings) icons, or null when no icon is shown. READ_EXTERNAL_STORAGE with CAMERA
        // uses only the storage texts and icons, while RECORD_AUDIO with CAMERA uses a combined
        // name and no icon.
        val cases = listOf(
            Triple(arrayOf(READ_EXTERNAL_STORAGE, CAMERA), "存储空间" to media,
                R.drawable.icon_permission_storage to R.drawable.icon_permission_storage_refuse),
            Triple(arrayOf(CAMERA), "相机" to media,
                R.drawable.icon_permission_camera to R.drawable.icon_permission_camera_refuse),
            Triple(arrayOf(RECORD_AUDIO, CAMERA), "相机、麦克风" to media, null),
            Triple(arrayOf(RECORD_AUDIO), "麦克风" to "联系客服或向客服发送视频",
                R.drawable.icon_permission_microphone to R.drawable.icon_permission_microphone_refuse),
        )
        // Every case runs in both modes, eight dialogs in all. Each is closed before the next is
        // shown, so dialog() finds the new one.
        for ((perms, text, icons) in cases) for (settings in listOf(false, true)) {
            val (n, d) = text
            // Shows the dialog directly with an empty callback, so texts and icons are checked
            // without running a request.
            Permissions().showPermissionTipsDialog(activity, perms, settings) {}
            idleMainLooper()
            // Both messages come from the same n and d; the settings message uses n twice and the
            // tips message once.
            val msg = if (settings) "未获得${n}权限会导致无法${d}，请前往系统“设置->硬汗健身“选项中，允许访问${n}"
            else "硬汗健身需要您的同意才能访问${n}，以便您${d}"
            assertEquals(if (settings) "${n}权限未开启" else "开启${n}权限", (view(R.id.titleView) as TextView).text)
            assertEquals(msg, (view(R.id.messageView) as TextView).text)
            assertEquals(if (settings) "设置" else "下一步", (view(R.id.confirmButton) as TextView).text)
            val icon = icons?.let { if (settings) it.second else it.first }
            val image = view(R.id.imageView) as ImageView
            // Without an icon the image is GONE and noIconView is VISIBLE; with an icon, neither
            // holds.
            assertEquals(icon == null, image.visibility == View.GONE)
            assertEquals(icon == null, view(R.id.noIconView).visibility == View.VISIBLE)
            // createdFromResId ties the drawable shown to the expected resource.
            if (icon != null) assertEquals(icon, shadowOf(image.drawable).createdFromResId)
            click(R.id.closeButton)
        }
    }

    @Test
    fun launchThatNoActivityTakesEndsTheWait() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // Built between buildActivity and setup, so construction happens before the activity is
        // started.
        val launcher = ActivityLauncher(controller.get(), ActivityResultContracts.StartActivityForResult())
        // With activity checking on, launching an intent that nothing resolves throws, as
        // no.such.action will.
        shadowOf(controller.setup().get().application).checkActivities(true)
        val wait = CoroutineScope(Dispatchers.Main).async { launcher.launchAndAwait(Intent("no.such.action")) }
        idleMainLooper()
        // The failed launch cancels the waiting Deferred, so it does not stay suspended.
        assertTrue(wait.isCancelled)
    }

    @Test
    fun doubleTapReachesCallbackOnce() {
        var calls = 0
        Permissions().showPermissionTipsDialog(activity, arrayOf(CAMERA), false) { calls++ }
        idleMainLooper()
        val confirm = view(R.id.confirmButton)
        // Both clicks run before the looper is idled, so nothing the first click posted has run
        // when the second arrives.
        confirm.performClick()
        confirm.performClick()
        idleMainLooper()
        assertEquals(1, calls)
    }
}
