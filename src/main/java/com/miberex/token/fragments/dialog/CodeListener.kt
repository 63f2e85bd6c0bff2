package com.miberex.token.fragments.dialog

/**
 * Callback to handle code entered from the [ParkingInviteDialog]
 */
interface CodeListener {

    /**
     * Called when a code has been entered in a dialog previously opened with
     * [ParkingInviteDialog.show]
     */
    fun onCodeEntered(code: String)

}
