/*
 * Maps the one-letter suffix of a device name to a purpose, falling back to LEGACY for any letter
 * that does not match.
 */
package com.miberex.token.bluetooth

enum class DevicePurpose(val letter: String) {
    ENTRY("N"),
    EXIT("X"),
    OFF("F"),
    LEGACY("LEGACY");

    companion object {
        fun fromLetter(letter: String): DevicePurpose {
            return values().find { it.letter == letter }
                ?: LEGACY
        }
    }
}
