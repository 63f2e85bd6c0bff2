/*
 * Turns incoming Firebase Cloud Messaging messages into app actions for the signed-in user.
 * onMessageReceived parses the message with FcmMessageParser and drops it unless a user is logged
 * in and the payload's userId equals the stored one. createPushPackage then maps the payload type
 * to a code and, for some types, a PendingIntent, and sendNotification routes on that code.
 * User-info and signal-threshold messages only update Prefs, with no notification. Low-balance and
 * unknown types fall through to a visible notification whose id is the code, so a new message of
 * the same type replaces the previous one.
 */
package com.miberex.token.pushes.fcm

import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.miberex.token.App
import com.miberex.token.activities.HomeActivity_
import com.miberex.token.activities.PurchaseActivity_
import com.miberex.token.bluetooth.bleService.BleService
import com.miberex.token.pushes.fcm.FcmMessageParser.Companion.NOTIFICATION_TYPE_LOW_BALANCE
import com.miberex.token.pushes.fcm.FcmMessageParser.Companion.NOTIFICATION_TYPE_SIGNAL_THRESHOLD
import com.miberex.token.pushes.fcm.FcmMessageParser.Companion.NOTIFICATION_TYPE_USER_INFO
import com.miberex.token.pushes.fcm.models.NotificationDataModel
import com.miberex.token.pushes.fcm.models.SignalThresholdPayloadModel
import com.miberex.token.pushes.fcm.models.UserInfoPayloadModel
import com.miberex.token.util.NotificationManagerHelper
import com.miberex.token.util.Prefs
import com.miberex.token.volley.model.Settings

class AppFcmService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        if (remoteMessage != null) {

            val parser = FcmMessageParser(remoteMessage)
            if (parser.parse()) {
                Log.d(TAG, parser.toString())
            } else {
                Log.e(TAG, "Message was not parsed.")
                return
            }

            val messageData = parser.messageData
            Log.d(TAG, "Received push: $messageData")
            val payload = messageData?.payload
            val prefs = Prefs.getInstance()

            // A missing payload or userId refuses the message, as does a push whose userId differs
            // from the one stored for the signed-in account.
            if (prefs.isLogged && payload?.userId != null && prefs.userId == payload.userId) {
                // messageData is non-null here because payload, which was read from it, passed the
                // null check.
                val pushPackage = createPushPackage(messageData!!)
                sendNotification(pushPackage, messageData)
            } else {
                Log.w(TAG, "Refused to send notification for message: $messageData")
            }

        } else {
            Log.e(TAG, "Message was null.")
        }
    }

    private fun createPushPackage(messageData: NotificationDataModel) : PushPackage {
        val payload = messageData.payload
        val action = payload?.type
        val context = applicationContext

        val pushPackage = PushPackage()
        // Only low-balance and unknown types get a PendingIntent. User-info and signal-threshold
        // leave intent null, and sendNotification handles those codes without building a
        // notification.
        pushPackage.code = when(action) {
            NOTIFICATION_TYPE_LOW_BALANCE -> {
                val purchaseIntent = PurchaseActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).get()
                // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
                pushPackage.intent = PendingIntent.getActivities(context, 0, arrayOf(purchaseIntent), PendingIntent.FLAG_ONE_SHOT)
                CODE_LOW_BALANCE
            }
            NOTIFICATION_TYPE_USER_INFO -> {
                CODE_USER_INFO
            }
            NOTIFICATION_TYPE_SIGNAL_THRESHOLD -> {
                CODE_SIGNAL_THRESHOLD
            }
            else -> {
                Log.w(TAG, "Unknown action type: $action")
                val mainIntent = HomeActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).get()
                pushPackage.intent = PendingIntent.getActivities(context, 0, arrayOf(mainIntent), PendingIntent.FLAG_ONE_SHOT)
                CODE_DEFAULT
            }
        }

        return pushPackage
    }

    private fun sendNotification(pushPackage: PushPackage, messageData: NotificationDataModel) {
        val code = pushPackage.code
        // CODE_LOW_BALANCE has no branch here, so it reaches the else and shows a notification
        // that opens the purchase screen.
        when (code) {
            CODE_USER_INFO -> {
                val payload = messageData.payload
                // The type check holds only when the parser built a UserInfoPayloadModel, i.e. the
                // payload type was userInfo. A null hasCorporateAccess is stored as false.
                if (payload is UserInfoPayloadModel) {
                    val prefs = Prefs.getInstance()
                    if (prefs != null) {
                        prefs.balance = payload.balance
                        prefs.hasCorporateAccess = payload.hasCorporateAccess ?: false
                        BleService.updateServiceNotification(App.getApp())
                    }
                }
            }

            CODE_SIGNAL_THRESHOLD -> {
                val payload = messageData.payload
                if (payload is SignalThresholdPayloadModel) {
                    val prefs = Prefs.getInstance()
                    if (prefs != null) {
                        val settings = Settings()
                        // A missing value becomes 0. The auto-opening flag is copied from the
                        // current prefs so the Settings object carries the stored choice alongside
                        // the new threshold.
                        settings.androidSignalThreshold = payload.value ?: 0
                        settings.isAutoOpenGates = prefs.isAutoOpeningOn
                        prefs.setFromSettings(settings)
                    }
                }
            }

            else -> {
                sendDefaultNotification(pushPackage, messageData)
            }
        }
    }

    private fun sendDefaultNotification(pushPackage: PushPackage, messageDataModel: NotificationDataModel) {
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationPendingIntent = pushPackage.intent
        // This path requires NotificationManagerHelper.instance to be set, and a null instance
        // throws here.
        val notificationManager = NotificationManagerHelper.instance!!
        // Title is left to the helper's default
        val builder = notificationManager.getBuilderWithDefaults(message = messageDataModel.body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(messageDataModel.body))
                .setSound(defaultSoundUri)
                .setContentIntent(notificationPendingIntent)

        // The code doubles as the notification id. For example, a second low-balance push (10001)
        // replaces the first, while an unknown-type push (10000) appears alongside it.
        notificationManager.notify(pushPackage.code, builder)
    }

    /**
     * Holds the routing code and optional tap intent for one message. It starts as code 0 with a
     * null intent until createPushPackage fills them.
     */
    private inner class PushPackage {
        var code: Int = 0
        var intent: PendingIntent? = null
    }

    private companion object {
        private val TAG = AppFcmService::class.java.simpleName
        /**
         * Codes 10000 to 10003 serve both as routing values for sendNotification and as
         * notification ids.
         */
        private val CODE_DEFAULT = 10000
        private val CODE_LOW_BALANCE = 10001
        private val CODE_USER_INFO = 10002
        private val CODE_SIGNAL_THRESHOLD = 10003
    }
}
