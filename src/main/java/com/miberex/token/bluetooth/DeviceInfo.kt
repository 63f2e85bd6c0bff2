/*
 * Parses an advertised device name into a numeric id and a purpose taken from the name's last
 * character, and offers checks on that purpose.
 */
package com.miberex.token.bluetooth

data class DeviceInfo(
    val number: Long,
    val purpose: DevicePurpose
) {

    companion object {
        fun fromString(fullName: String?): DeviceInfo {
            return if (!fullName.isNullOrBlank()) {
                val purpose = DevicePurpose.fromLetter(fullName.last().toString())
                // For example, "Ez12N" ends in N, giving ENTRY and number 12. "Ez12" ends in 2,
                // giving LEGACY, and since no suffix is stripped, its number is 12. "Ez12Q" leaves
                // "12Q", so its number is -1.
                val number = fullName
                    .removePrefix("Ez")
                    .removeSuffix(purpose.letter)
                    .toLongOrNull()
                    ?: -1L
                DeviceInfo(number, purpose)
            } else {
                DeviceInfo(-1, DevicePurpose.LEGACY)
            }
        }
    }

    fun isOff(): Boolean {
        return purpose == DevicePurpose.OFF
    }

    fun isEntry(): Boolean {
        return purpose == DevicePurpose.ENTRY
    }

    fun isExit(): Boolean {
        return purpose == DevicePurpose.EXIT
    }
}
