/*
 * Builds the ongoing background-play notification from a custom RemoteViews layout.
 * createRemoteViews fills in the title, the remaining time, an optional cover and the play/pause
 * label, and binds taps on that label to a broadcast limited to this package. buildNotification
 * creates the low-importance channel on Android O and later if it is missing, then wraps the
 * views. createInitialNotification joins the two with a paused, empty state.
 */
package util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.obvonix.musclefitness.R
import java.util.Locale

/**
 * 后台播放的通知
 */
object NotificationHelper {
    /**
     * Channels persist on the device, so changing this id creates a new channel and leaves the old
     * one behind.
     */
    private const val CHANNEL_ID = "bg_play"

    /**
     * 秒数转为 分:秒，各两位，如 134 -> 02:14
     */
    fun formatTime(seconds: Long): String =
        String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60)

    /**
     * Starts paused, with an empty title and no cover; the remaining time is the literal "-00:00",
     * not a formatTime result.
     */
    fun createInitialNotification(context: Context): Notification =
        buildNotification(context, createRemoteViews(context, false, "", null, "-00:00"))

    fun createRemoteViews(
        context: Context,
        isPlaying: Boolean,
        name: String,
        bitmap: Bitmap?,
        remainTime: String
    ): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.notification_bg_play)
        views.setTextViewText(R.id.titleView, name)
        views.setTextViewText(R.id.remainTimeView, remainTime)
        // Without a bitmap nothing is set on the cover, so it shows whatever image the layout
        // itself defines.
        if (bitmap != null) {
            views.setImageViewBitmap(R.id.coverView, bitmap)
        }
        views.setTextViewText(R.id.playPauseView, if (isPlaying) "暂停" else "播放")
        // 点击播放/暂停发出广播，由 BgPlayPlugin 转发给 Dart
        val intent = Intent("ACTION_TOGGLE_PLAY_PAUSE").setPackage(context.packageName)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent for
        // this action. FLAG_IMMUTABLE satisfies the Android 12 rule that apps targeting it must
        // declare mutability.
        val pendingIntent = PendingIntent.getBroadcast(
            context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        views.setOnClickPendingIntent(R.id.playPauseView, pendingIntent)
        return views
    }

    fun buildNotification(context: Context, views: RemoteViews): Notification {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // getNotificationChannel and NotificationChannel exist only from API 26, so the version
        // check must come first and && skips the lookup on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            // After creation the channel's importance belongs to the user, so changing
            // IMPORTANCE_LOW here does not affect a channel that already exists.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "后台播放", NotificationManager.IMPORTANCE_LOW)
            )
        }
        // The channel id only has an effect from O on; on older versions NotificationCompat
        // ignores it.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.qiyu_app_logo)
            .setCustomContentView(views)
            .setOngoing(true)
            .build()
    }
}
