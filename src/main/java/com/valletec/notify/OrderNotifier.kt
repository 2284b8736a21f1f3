/*
 * Shows one high-priority order notification. show() returns silently on Android 13+ when
 * POST_NOTIFICATIONS is denied, then calls ensureChannel before building, because on Android 8+ a
 * notification posted to a channel that doesn't exist is not displayed. Its tap action comes from
 * launchIntent. Calling show with the same notificationId replaces the earlier notification.
 */
package com.valletec.notify

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.valletec.R

/**
 * Показывает одно уведомление о новом заказе.
 *
 * Каналу с высоким приоритетом нужен звук и вибрация, поэтому перед показом создаём его, если его ещё нет.
 * На Android 13+ уведомления требуют разрешения POST_NOTIFICATIONS; если его не дали,
 * просто не показываем.
 */
class OrderNotifier(private val context: Context) {

    fun show(notificationId: Int, title: String, text: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED
            // When permission is denied, nothing is posted and no channel is created.
            if (!granted) return
        }
        ensureChannel()

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher_foreground)
            // Звук и вибрация по умолчанию.
            .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(launchIntent())
            .build()

        NotificationManagerCompat.from(context).notify(notificationId, notification)
    }

    private fun ensureChannel() {
        // Channels exist only from Android 8. On older versions, the builder's priority and
        // defaults control sound and vibration instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // An existing channel is left untouched. The system keeps the user's changes to it, so the
        // importance set below applies only on first creation.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.notification_channel_orders),
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = context.getString(R.string.notification_channel_orders_description)
            enableVibration(true)
        }
        manager.createNotificationChannel(channel)
    }

    /** Тап по уведомлению открывает приложение. */
    private fun launchIntent(): PendingIntent? {
        // This is null when the package has no launcher activity, and the notification then has no
        // tap action.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: return null
        // All notifications share request code 0, so they reuse one PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes its extras to the latest intent.
        return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    private companion object {
        /**
         * Changing this ID creates a new channel with fresh settings.
         */
        const val CHANNEL_ID = "orders"
    }
}
