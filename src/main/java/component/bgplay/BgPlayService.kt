/*
 * Keeps one foreground notification current with a track's name, play state, remaining time and
 * cover picture. startPlayback packs the values into an Intent, and onStartCommand unpacks them
 * into notifyNotification. That method loads the cover through Glide when needed and passes
 * everything to showForegroundNotification. onCreate shows an initial notification and registers a
 * local receiver, so stopMeditation stops the service and removes the notification.
 */
package component.bgplay

import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.NotificationHelper

class BgPlayService : Service() {
    companion object {
        /**
         * Each call becomes one onStartCommand, so calling again with new values refreshes the
         * same notification; a null context does nothing.
         */
        fun startPlayback(
            context: Context?,
            isPlaying: Boolean,
            name: String?,
            coverUrl: String?,
            remainTime: String?
        ) {
            if (context == null) return
            val intent = Intent(context, BgPlayService::class.java).apply {
                putExtra("EXTRA_IS_PLAYING", isPlaying)
                putExtra("EXTRA_NAME", name)
                putExtra("EXTRA_COVER_URL", coverUrl)
                putExtra("EXTRA_REMAIN_TIME", remainTime)
            }
            ContextCompat.startForegroundService(
                context, intent
            )
        }

        /**
         * Broadcasts the stop action locally; only a running instance with stopReceiver registered
         * reacts, and with none nothing happens.
         */
        fun stopMeditation(context: Context?) {
            if (context == null) return
            val localBroadcastManager = LocalBroadcastManager.getInstance(context)
            val intent = Intent("ACTION_STOP_MEDITATION")
            localBroadcastManager.sendBroadcast(intent)
        }
    }

    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            stopPlayback()
        }

        private fun stopPlayback() {
            // Passing true also removes the notification; stopSelf then ends the service and leads
            // to onDestroy.
            stopForeground(true)
            stopSelf()
        }
    }

    /**
     * Example: a first update with cover u1 clears the cache, records u1, shows the notification
     * at once without a picture, then shows it again once Glide returns; a later update with u1
     * reuses the cached bitmap.
     */
    private fun notifyNotification(
        isPlaying: Boolean,
        name: String,
        coverUrl: String,
        remainTime: String
    ) {
        if (application == null) return
        val notificationManager =
            application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                ?: return
        // Another cover address drops the cached cover, so the new track's cover is loaded.
        if (coverUrl != coverBitmapUrl) {
            coverBitmap = null
            coverBitmapUrl = coverUrl
        }
        if (!android.text.TextUtils.isEmpty(coverUrl) && coverBitmap == null) {
            //加载封面图
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    coverBitmap =
                        withContext(Dispatchers.IO) {
                            // Glide's get() blocks, so it runs on the IO dispatcher; the bitmap is
                            // stored back on the main thread.
                            Glide.with(application).asBitmap()
                                .load(coverUrl)
                                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .get()
                        }
                    showForegroundNotification(isPlaying, name, coverBitmap, remainTime)
                } catch (e: Exception) {
                    // A failed load leaves coverBitmap null, so the next update with the same
                    // address tries again.
                    e.printStackTrace()
                }
            }
        }
        showForegroundNotification(isPlaying, name, coverBitmap, remainTime)
    }

    private var coverBitmap: Bitmap? = null
    private var coverBitmapUrl: String = ""

    private fun showForegroundNotification(
        isPlaying: Boolean,
        name: String,
        bitmap: Bitmap?,
        remainTime: String
    ) {
        if (application == null) return
        val view: RemoteViews =
            NotificationHelper.createRemoteViews(application, isPlaying, name, coverBitmap, remainTime)
                ?: return
        val notification =
            NotificationHelper.buildNotification(application, view) ?: return
        // Id 122 is also used in onCreate, so each update replaces the one notification.
        startForeground(122, notification)
    }

    override fun onCreate() {
        super.onCreate()
        if (application != null) {
            // Goes to the foreground with a placeholder before any track data arrives.
            NotificationHelper.createInitialNotification(application)?.let { notification ->
                startForeground(122, notification)
            }
        }
        val filter = IntentFilter()
        filter.addAction("ACTION_STOP_MEDITATION")
        // Removed in onDestroy, so the receiver lives as long as the service.
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val isPlaying = intent.getBooleanExtra("EXTRA_IS_PLAYING", false)
            val name = intent.getStringExtra("EXTRA_NAME") ?: ""
            val coverUrl = intent.getStringExtra("EXTRA_COVER_URL") ?: ""
            // Missing extras fall back to not playing, an empty name and cover, and -00:00.
            val remainTime = intent.getStringExtra("EXTRA_REMAIN_TIME") ?: "-00:00"
            notifyNotification(isPlaying, name, coverUrl, remainTime)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
