/*
 * Shows a cancellable dialog that asks for an invitation code and hands the typed text to a
 * caller-supplied CodeListener. show stores the listener before adding the fragment, and
 * onCreateDialog wraps the inflated layout in an AlertDialog. Both the verify button and the Enter
 * key go through sendCode. An optional dismiss listener, set through a chainable setter, is called
 * ahead of the fragment's own dismissal handling.
 */
package com.miberex.token.fragments.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.view.View.OnKeyListener
import android.widget.EditText
import com.miberex.token.R
import com.miberex.token.util.KeyboardUtils

class ParkingInviteDialog : DialogFragment() {

    private var btnVerify: View? = null
    private var editCode: EditText? = null
    /**
     * Stays null unless the dialog is opened through show, in which case sendCode reports nothing.
     */
    private var codeListener: CodeListener? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * @param fragmentManager used by [super.show] to add the fragment
     * @param codeListener triggered when a code has been entered
     */
    fun show(fragmentManager: FragmentManager, codeListener: CodeListener) {
        isCancelable = true
        this.codeListener = codeListener
        super.show(fragmentManager, TAG)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireActivity())
                .setView(initializeView())
                .setTitle(R.string.invitation_title)
                .create()

        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    /**
     * The keyboard request is posted about 333 ms later on the current thread's looper; activity
     * is re-read at that point and may be null, so the let skips the call.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // show the soft keyboard after a short delay
        Handler().postDelayed({ activity?.let { KeyboardUtils.showSoftKeyboard(it) } }, 333)
    }

    /**
     * Calls the custom listener first, so it runs before the superclass handles dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        dismissListener?.onDismiss(dialog)
        super.onDismiss(dialog)
    }

    fun setDismissListener(listener: DialogInterface.OnDismissListener): ParkingInviteDialog {
        dismissListener = listener
        return this
    }

    private fun initializeView(): View {
        val activity = requireActivity()
        val view = activity.layoutInflater.inflate(R.layout.fragment_parking_invite, null)

        btnVerify = view.findViewById(R.id.btn_verify)
        editCode = view.findViewById(R.id.edit_invitation_code)

        // Only a key-down Enter is consumed; Enter key-up and every other key return false so the
        // EditText handles them normally.
        editCode?.setOnKeyListener(OnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        sendCode()
                        return@OnKeyListener true
                    }
                    else -> {
                    }
                }
            }
            false
        })

        btnVerify?.setOnClickListener {
            sendCode()
        }

        return view
    }

    private fun sendCode() {
        // An unset field or empty text becomes an empty string, so the listener never receives
        // null.
        val code = editCode?.text?.toString() ?: ""
        codeListener?.onCodeEntered(code)
    }

    companion object {

        const val TAG = "ParkingInviteDialog"
    }
}
