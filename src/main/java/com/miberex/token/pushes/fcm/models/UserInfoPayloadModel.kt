/*
 * Extends the basic push payload with a balance string and corporate-access flag; toString omits
 * inherited fields.
 */
package com.miberex.token.pushes.fcm.models

import java.io.Serializable

class UserInfoPayloadModel : SimplePayloadModel(), Serializable {

    var balance : String? = null

    var hasCorporateAccess: Boolean? = null

    override fun toString(): String {
        return "UserInfoPayloadModel(balance=$balance, hasCorporateAccess=$hasCorporateAccess)"
    }
}
