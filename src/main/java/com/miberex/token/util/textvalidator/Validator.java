/*
 * Runs an ordered list of checks against the text of a TextInputLayout's EditText and stops at the
 * first check that fails. On a failure it reports that check to an optional callback, which sets
 * the message, and turns on the layout's error area. When every check passes, it turns the error
 * area off. The constructor does not keep its callback argument; the callback is supplied to each
 * validate call instead.
 */
package com.miberex.token.util.textvalidator;

import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.util.Patterns;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class Validator {

    private static final String TAG = "Validator";
    /**
     * Default minimum used by the LENGTH check unless setLength replaces it.
     */
    private static final int MIN_LENGTH = 4;
    protected List<Type> typeList = new ArrayList<>();
    private TextInputLayout layout;
    private int length = MIN_LENGTH;

    public Validator(TextInputLayout layout, ValidatorInterface validatorCallback, List<Type> typeList) {
        this.layout = layout;


        // Duplicate types are dropped and first occurrences keep their order; for example, [EMPTY,
        // LENGTH, EMPTY] becomes [EMPTY, LENGTH].
        if (typeList.size() > 0) {
            for (Type type : typeList) {
                if (!this.typeList.contains(type)) {
                    this.typeList.add(type);
                }
            }
        }
    }

    /**
     * With an empty type list the loop never runs, so the result stays false and the error state
     * is left as it was.
     */
    public boolean validate(@Nullable ValidatorInterface validatorCallback) {

        boolean validate = false;
        // Throws IllegalArgumentException if the layout has no EditText.
        String text = getEditText(layout).getText().toString();

        for (Type type : typeList) {
            switch (type) {
                case EMPTY:
                    validate = checkEmpty(text);
                    break;
                case LENGTH:
                    validate = checkLength(text);
                    break;
                case EMAIL:
                    validate = checkEmail(text);
                    break;
                case NUMBER:
                    validate = checkNumber(text);
                    break;
                case PHONE:
                    validate = checkPhone(text);
                    break;
            }

            // With a null callback a failure only returns false, and the layout's error state does
            // not change.
            if (validatorCallback != null) {
                if (!validate) {
                    switch (type) {
                        case EMPTY:
                            validatorCallback.onEmpty(layout);
                            break;
                        case LENGTH:
                            validatorCallback.onLengthError(layout, length);
                            break;
                        case EMAIL:
                            validatorCallback.onEmailError(layout);
                            break;
                        case NUMBER:
                            validatorCallback.onNumberError(layout);
                            break;
                        case PHONE:
                            validatorCallback.onPhoneError(layout);
                            break;
                    }
                    layout.setErrorEnabled(true);
                }
            }

            if (validate) {
                continue;
            } else {
                // Stopping at the first failure means later checks and their callbacks do not run,
                // so the layout shows a single message.
                break;
            }

        }

        // Reached as true only when every check passed.
        if (validate) {
            layout.setErrorEnabled(false);
        }

        return validate;
    }

    private boolean checkEmail(String email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean checkEmpty(String string) {
        // Text that is only whitespace counts as empty; for example, " \t" becomes "" and fails.
        String empty = string.replaceAll("\\s+", "");
        return !empty.isEmpty();
    }

    private boolean checkLength(String text) {

        // Empty text fails even when the required length is zero or less.
        if (text.isEmpty()) {
            return false;
        }
        return (text.length() >= length);
    }

    private boolean checkNumber(String string) {
        // Digits, then an optional single dot, then optional digits: "12.5" and "12." pass, while
        // ".5" and "-3" fail.
        return string.matches("[0-9]+\\.?[0-9]*");
    }

    private boolean checkPhone(String string) {
        // An optional leading plus followed by any number of digits, so "+" and "" both pass; in
        // TextValidator the EMPTY check runs first and catches empty input.
        return string.matches("^\\+?\\d*$");
    }

    private boolean checkPersonName(String string) {
        // Splitting on single spaces turns repeated spaces into empty pieces, so "John  Smith"
        // counts as three words.
        int numWords = string.split(" ").length;
        return numWords >= 2;
    }

    private boolean checkPhoneNumber(String textPhoneNumber) {
        // Counts every character, including a leading plus sign.
        return textPhoneNumber.length() >= 12;
    }

    public TextInputLayout getLayout() {
        return layout;
    }

    private EditText getEditText(TextInputLayout layout) {
        EditText editText = layout.getEditText();

        if (editText != null) {
            return editText;
        } else {
            throw new IllegalArgumentException("TextInputLayout must contain EditText");
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public Validator setLength(int length) {
        this.length = length;
        return this;
    }

    public enum Type {
        LENGTH,
        EMPTY,
        EMAIL,
        NUMBER,
        PHONE
    }

    public interface ValidatorInterface {
        void onLengthError(TextInputLayout layout, int length);

        void onEmailError(TextInputLayout layout);

        void onEmpty(TextInputLayout layout);

        void onNumberError(TextInputLayout layout);

        void onPhoneError(TextInputLayout layout);
    }
}
