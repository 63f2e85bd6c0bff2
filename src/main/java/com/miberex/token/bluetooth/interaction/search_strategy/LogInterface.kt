/*
 * Receives messages from search strategies, each flagged as an error or not.
 */
package com.miberex.token.bluetooth.interaction.search_strategy

interface LogInterface {
    fun log(message: String, isError: Boolean)
}
