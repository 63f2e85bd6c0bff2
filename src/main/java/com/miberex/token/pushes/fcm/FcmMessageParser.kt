/*
 * Converts the data map of a Firebase RemoteMessage into a NotificationDataModel with a typed
 * payload. parse() removes the payload entry and re-serializes the remaining pairs to JSON for
 * NotificationDataModel. It reads the payload JSON first as SimplePayloadModel to get its type,
 * then again as UserInfoPayloadModel or SignalThresholdPayloadModel when the type matches one of
 * them. messageData is set only on success, so isParsed and toString reflect the last successful
 * parse.
 */
package com.miberex.token.pushes.fcm

import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.miberex.token.App
import com.miberex.token.pushes.fcm.models.NotificationDataModel
import com.miberex.token.pushes.fcm.models.SignalThresholdPayloadModel
import com.miberex.token.pushes.fcm.models.SimplePayloadModel
import com.miberex.token.pushes.fcm.models.UserInfoPayloadModel

class FcmMessageParser(private val remoteMessage: RemoteMessage) {

    private val gson: Gson = App.getGson()
    var messageData: NotificationDataModel? = null
        private set

    val isParsed: Boolean
        get() = messageData != null

    fun parse() : Boolean {
        val remoteData = remoteMessage.data
        if (remoteData == null || remoteData.isEmpty()) {
            Log.e(TAG, "No key-value pairs in this message")
            return isParsed
        }

        // For example, data {title: T, body: B, payload: {"type":"userInfo",...}} leaves
        // {"title":"T","body":"B"} for the message model and parses the payload as
        // UserInfoPayloadModel.
        val payload = remoteData.remove(PAYLOAD_KEY)
        val data = gson.toJson(remoteData)

        try {
            val simplePayloadModel = gson.fromJson(payload, SimplePayloadModel::class.java)
            // An unknown type such as lowBalance, or a null first parse, keeps the
            // SimplePayloadModel result.
            val payloadModel: SimplePayloadModel? = when (simplePayloadModel?.type) {
                NOTIFICATION_TYPE_USER_INFO -> gson.fromJson(payload, UserInfoPayloadModel::class.java)
                NOTIFICATION_TYPE_SIGNAL_THRESHOLD -> gson.fromJson(payload, SignalThresholdPayloadModel::class.java)
                else -> simplePayloadModel
            }
            val messageData = gson.fromJson(data, NotificationDataModel::class.java)
            messageData?.payload = payloadModel
            this.messageData = messageData

        } catch (e: JsonSyntaxException) {
            // On malformed JSON, messageData is left unchanged, so parse() reports false unless an
            // earlier call succeeded.
            Log.e(TAG, "Could not deserialize message: $data")
        }
        return isParsed
    }

    override fun toString(): String {
        return if (isParsed) {
            "Title: ${messageData!!.title}, body: ${messageData!!.body}"
        } else {
            "No message data parsed."
        }
    }

    companion object {
        private val TAG = FcmMessageParser::class.java.simpleName
        private const val PAYLOAD_KEY = "payload"
        const val NOTIFICATION_TYPE_LOW_BALANCE = "lowBalance"
        const val NOTIFICATION_TYPE_USER_INFO = "userInfo"
        const val NOTIFICATION_TYPE_SIGNAL_THRESHOLD = "signalThreshold"
    }
}
