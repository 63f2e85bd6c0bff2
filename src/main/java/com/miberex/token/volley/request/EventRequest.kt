package com.miberex.token.volley.request

data class EventRequest(val controllerId: Int, val time: Int) {
    // Derived from the last three digits of the controller id and of the time
    val token = ((controllerId % 1000) * 769) + ((time % 1000) * 456417)
}
