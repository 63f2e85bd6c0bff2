package com.miberex.token.pushes.fcm.models

import java.io.Serializable

/**
 * Push Notification Data Model Class.
 */
class NotificationDataModel: Serializable {

    var title: String? = null
    var body: String? = null
    var payload: SimplePayloadModel? = null

    /**
     * Returns 'payload' casted as type 'T' which is extended from 'SimplePayloadModel'.
     */
    private inline fun <reified T: SimplePayloadModel?> getTypedPayload(): T {
        // Throws ClassCastException when payload is not a T. A null payload passes because T's
        // bound is nullable.
        return payload as T
    }

    override fun toString(): String {
        return "NotificationDataModel{title='$title', body='$body', payload=$payload}"
    }


}
