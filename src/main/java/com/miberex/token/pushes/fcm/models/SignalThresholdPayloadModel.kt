package com.miberex.token.pushes.fcm.models

import java.io.Serializable

/**
 * Payload model used for Signal Threshold Notification.
 */
class SignalThresholdPayloadModel: SimplePayloadModel(), Serializable {

    val value: Int? = null

    /**
     * Prints only value. The type and userId inherited from the base are left out.
     */
    override fun toString(): String {
        return "SignalThresholdPayloadModel(value=$value)"
    }


}
