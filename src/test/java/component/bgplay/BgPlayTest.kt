/*
 * Exercises the background-play foreground service from end to end. MainActivity's bgplay channel
 * asks for the service, and the test builds it from the intent that was started. The notification
 * is read by applying its RemoteViews to real views. Covers are written as small PNG files and
 * appear only after a wait, so shownWithCover re-applies the notification until the expected
 * colour shows. A click on the inflated play/pause button is expected to reach the bgplay channel
 * as togglePlayPause.
 */
package component.bgplay

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obvonix.musclefitness.MainActivity
import com.obvonix.musclefitness.R
import com.obvonix.musclefitness.callDart
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BgPlayTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The service's foreground notification as shown: its views applied. */
    private fun shown(service: BgPlayService): View =
        shadowOf(service).lastForegroundNotification.contentView.apply(app, null)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** A cover of one [color], as the address of a file. */
    private fun cover(name: String, color: Int): String {
        val file = File(app.cacheDir, name)
        // A 4×4 bitmap of one colour, so any pixel, such as (1, 1), identifies which cover is
        // shown.
        val cover = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { cover.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file).toString()
    }

    /** The notification once its cover is loaded (bounded wait), and the cover's colour. */
    private fun shownWithCover(service: BgPlayService, color: Int): Pair<View, Int?> {
        var view = shown(service)
        // Null while the cover view has no bitmap drawable yet.
        fun coverColor() = (view.findViewById<ImageView>(R.id.coverView).drawable as BitmapDrawable?)?.bitmap?.getPixel(1, 1)
        var tries = 0
        // At most 500 rounds of 10 ms, about 5 s. The notification is re-read every round because
        // a later notification replaces the one read before.
        while (coverColor() != color && tries++ < 500) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
            view = shown(service)
        }
        return view to coverColor()
    }

    @Test
    fun startShowsNotificationTogglesAndCancelStops() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the receiver outlives the activity: unregistered later through the application
        assertSame(app.baseContext, shadowOf(app).registeredReceivers.single { it.intentFilter.hasAction("ACTION_TOGGLE_PLAY_PAUSE") }.context)
        val args = mapOf(
            "isPlaying" to true, "name" to "晨间冥想", "coverUrl" to cover("cover.png", Color.RED),
            "currentProgress" to 45.5, "duration" to 180.0
        )
        // startService answers 1 and only records a service start; the service itself is built by
        // hand from that intent and run with startId 1.
        assertEquals(1, activity.callDart("bgplay", "startService", args).value)
        val intent = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(BgPlayService::class.java, intent).create().startCommand(0, 1).get()
        val (view, color) = shownWithCover(service, Color.RED)
        assertEquals("晨间冥想", view.text(R.id.titleView))
        // 180 − 45.5 leaves 134.5 s, shown as -02:14, just as formatTime(134) gives 02:14.
        assertEquals("-02:14", view.text(R.id.remainTimeView))
        // With isPlaying true the pause label shows; startWithoutExtrasShowsDefaults sees the play
        // label when no state is passed.
        assertEquals("暂停", view.text(R.id.playPauseView))
        assertEquals(Color.RED, color)
        assertFalse(shadowOf(service).isForegroundStopped)

        // the next track shows its own cover
        val next = args + ("coverUrl" to cover("next.png", Color.BLUE))
        assertEquals(1, activity.callDart("bgplay", "startService", next).value)
        // The already created service receives the second start intent directly, with startId 2.
        service.onStartCommand(shadowOf(app).nextStartedService, 0, 2)
        assertEquals(Color.BLUE, shownWithCover(service, Color.BLUE).second)

        // view is the inflated copy from the first notification. The test expects the click, once
        // the main looper is idled, to surface on the bgplay channel as a single togglePlayPause.
        view.findViewById<View>(R.id.playPauseView).performClick()
        ShadowLooper.idleMainLooper()
        val invoked = activity.flutterEngine.dartExecutor.binaryMessenger.getInvoked("bgplay")
        assertEquals(listOf("togglePlayPause"), invoked.map { it.method })

        assertEquals(1, activity.callDart("bgplay", "cancelService").value)
        // cancelService is expected both to drop the foreground state and to stop the service.
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun startWithoutExtrasShowsDefaults() {
        val controller = Robolectric.buildService(BgPlayService::class.java, Intent(app, BgPlayService::class.java)).create()
        // create already posts a foreground notification; startCommand must replace it, which
        // assertNotSame checks.
        val initial = shadowOf(controller.get()).lastForegroundNotification
        val service = controller.startCommand(0, 1).get()
        assertNotSame(initial, shadowOf(service).lastForegroundNotification)
        val view = shown(service)
        // With no extras, the title is empty, the remaining time is zero and the play label shows.
        assertEquals("", view.text(R.id.titleView))
        assertEquals("-00:00", view.text(R.id.remainTimeView))
        assertEquals("播放", view.text(R.id.playPauseView))
    }
}
