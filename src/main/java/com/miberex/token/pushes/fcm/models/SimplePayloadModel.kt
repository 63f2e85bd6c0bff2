package com.miberex.token.pushes.fcm.models

import java.io.Serializable

/**
 * SimplePayloadModel used for all simple notifications that don't have additional data in payload model.
 */
open class SimplePayloadModel: Serializable {

    /**
     * Both fields start null. Subclasses add their own fields on top of these.
     */
    var type: String? = null

    var userId: String? = null

    override fun toString(): String {
        return "SimplePayloadModel{type='$type', userId='$userId'}"
    }


}
