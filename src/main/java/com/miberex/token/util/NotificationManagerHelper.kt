/*
 * Wraps the system NotificationManager in a process-wide helper that stays unusable until initWith
 * sets instance. getBuilderWithDefaults first obtains a channel id from createChannel, then fills
 * a NotificationCompat builder with the shared icon, title fallback, auto-cancel and group. Below
 * Android 8.0 there are no channels, so it puts priority, visibility and sound on the builder
 * itself. Callers then post, replace or remove notifications by an integer code through notify,
 * cancel and cancelAll.
 */
package com.miberex.token.util

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.os.Build
import android.support.annotation.RawRes
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.miberex.token.R

/**
 * Token Application's Notification Manager.
 */
class NotificationManagerHelper private constructor(private val context: Context) {

    companion object {

        private val TAG = NotificationManagerHelper::class.java.simpleName

        /**
         * Holds the application context rather than the caller's context, and only the first
         * initWith call creates it; later calls keep the existing object.
         */
        @SuppressLint("StaticFieldLeak")
        var instance: NotificationManagerHelper? = null
            private set

        private const val CHANNEL_DEFAULT = "Token Channel Default"

        private const val GROUP = "token.notifications.group"

        fun initWith(context: Context) {
            if (instance == null) {
                instance = NotificationManagerHelper(context.applicationContext)
                Log.d(TAG, "Initialized with context.")
            }
            else {
                Log.d(TAG, "Already initialized with context.")
            }
        }
    }

    private val manager: NotificationManager

    init {
        // Fetched once here; every notify and cancel call below goes through this one service.
        manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    // region Methods

    @JvmOverloads
    fun getBuilderWithDefaults(title: String? = null, message: String? = null, @RawRes rawRes: Int? = null, showBadge: Boolean = false) : NotificationCompat.Builder {
        // Importance is passed as null, which createChannel turns into IMPORTANCE_MAX.
        val channelId = createChannel(rawRes, null, showBadge)

        val builder = NotificationCompat.Builder(context, channelId)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(if (title.isNullOrBlank()) context.getString(R.string.app_name) else title)
                .setAutoCancel(true)
                .setGroup(GROUP)

        // On these versions the channel settings are ignored, so priority, lockscreen visibility
        // and sound must be set per notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            with (builder) {
                setPriority(NotificationCompat.PRIORITY_MAX)
                setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

                if (rawRes != null) {
                    setSound(RawUtils.getUriOfRaw(context, rawRes))
                }
            }
        }

        // A null or blank message leaves the notification with no body text; BigTextStyle lets
        // longer text expand.
        if (!message.isNullOrBlank()) {
            builder.setContentText(message)
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
        }


        return builder
    }

    /**
     * Creates notification channel for Android 8.0+ and returns channel ID, else returns default channel.
     *
     * @param rawRes - raw resource id with sound, or null.
     * @param importance - importance of notification, or null for default MAX.
     * @param showBadge - if should show badge (when possible)
     *
     * @return channel ID
     */
    private fun createChannel(@RawRes rawRes: Int?, importance: Int?, showBadge: Boolean): String {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return CHANNEL_DEFAULT

        // The id follows the sound, for example rawRes 42 gives "Token Channel 42", because a
        // channel's sound cannot be changed after it is created, so each sound needs its own
        // channel.
        val key = if (rawRes == null) {
            CHANNEL_DEFAULT
        }
        else {
            "Token Channel $rawRes"
        }
        
        val channel = NotificationChannel(key, key, importance ?: NotificationManager.IMPORTANCE_MAX)
        with (channel) {
            description = key
            enableVibration(true)
            setShowBadge(showBadge)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            if (rawRes != null) {
                val audioAttributes = AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()

                setSound(RawUtils.getUriOfRaw(context, rawRes), audioAttributes)
            }
        }

        // Repeating this with an existing id keeps the earlier sound and importance, so calling it
        // for every notification is harmless.
        manager.createNotificationChannel(channel)

        return key
    }

    fun notify(code: Int, builder: NotificationCompat.Builder) {
        manager.notify(code, builder.build())
    }

    fun notify(code: Int, builder: NotificationCompat.Builder, flags: Int) {
        val notification = builder.build()
        // Replaces every flag the builder set, including the auto-cancel flag, so callers must
        // pass all flags they still want.
        notification.flags = flags

        manager.notify(code, notification)
    }

    fun cancel(code: Int) {
        manager.cancel(code)
    }

    fun cancelAll() {
        manager.cancelAll()
    }

    // endregion

}
