/*
 * Calls one shared listener whenever the text of any registered EditText changes. Each
 * addTextDataChangeDetector() call attaches a new TextWatcher, so registering the same field twice
 * makes every edit notify twice.
 */
package com.miberex.token.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextChangeDetector {

    private TextDataChangeDetectorListener listener;

    public TextChangeDetector(TextDataChangeDetectorListener listener) {
        this.listener = listener;
    }

    public void addTextDataChangeDetector(EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires for every change, including text set from code, and passes no details of
                // the edit.
                listener.onTextDataChanged();
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public interface TextDataChangeDetectorListener{
        void onTextDataChanged();
    }
}
