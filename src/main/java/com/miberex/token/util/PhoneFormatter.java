/*
 * Attaches a watcher that rewrites the field after every edit to the prefix plus the digits typed,
 * and puts the prefix into a field that starts empty. format does the rewrite, and the watcher's
 * flag keeps the replace it makes from rewriting again.
 */
package com.miberex.token.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a phone field as the prefix followed by digits only: other characters are dropped, and a
 * prefix that was deleted comes back.
 */
public class PhoneFormatter {

    public static void usePhoneFormatter(final EditText editText, final String prefix) {
        editText.addTextChangedListener(new TextWatcher() {
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // s.replace calls afterTextChanged again from inside itself; the flag makes that
                // nested call return at once.
                if (formatting) {
                    return;
                }
                String formatted = format(s.toString(), prefix);
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
                // The cursor goes to the end, so a digit typed in the middle ends up before the
                // cursor's new place.
                editText.setSelection(s.length());
            }
        });
        if (editText.getText().length() == 0) {
            editText.setText(prefix);
        }
    }

    /**
     * With prefix "+1", "+1 50-1" gives "+1501", "+" (prefix partly deleted) gives "+1", and "50"
     * gives "+150".
     */
    static String format(String text, String prefix) {
        String rest;
        if (text.startsWith(prefix)) {
            rest = text.substring(prefix.length());
        } else if (prefix.startsWith(text)) {
            // Part of the prefix was deleted.
            rest = "";
        } else {
            // Text that is neither prefixed nor a cut-down prefix, such as pasted digits, keeps
            // all its digits after a new prefix.
            rest = text;
        }
        return prefix + rest.replaceAll("[^0-9]", "");
    }
}
