/*
 * Checks text for being non-empty or a dotted IPv4 address and shows the result as an error on a
 * Material text field. The two validator constants wrap the static checks as TextInputValidator
 * objects, so either validateInput overload can run them. One overload writes the error to a
 * TextInputLayout wrapper; the other writes it to the TextInputEditText itself.
 */
package com.miberex.token.util;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;

import java.util.regex.Pattern;

public class ValidationUtils {

    public static boolean isEmptyOrNull(CharSequence input) {
        return input == null || input.length() == 0;
    }


    public static final TextInputValidator NULL_EMPTY_VALIDATOR = new TextInputValidator() {
        @Override
        public boolean isValid(CharSequence input) {
            return !isEmptyOrNull(input);
        }
    };
    private static final Pattern PATTERN = Pattern.compile(
            "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    public static boolean isIpAddressValid(final CharSequence ip) {
        return PATTERN.matcher(ip).matches();
    }

    public static boolean validateInput(TextInputLayout wrapper, CharSequence inputText,
                                        CharSequence wrapperErrorText, TextInputValidator textInputValidator) {
        boolean isValid = textInputValidator.isValid(inputText);
        // Turning the error area off when the input is valid collapses the space an earlier error
        // left behind.
        wrapper.setErrorEnabled(!isValid);
        wrapper.setError(isValid ? null : wrapperErrorText);
        return isValid;
    }

    public static boolean validateInput(TextInputEditText input, CharSequence wrapperErrorText,
                                        TextInputValidator textInputValidator) {
        // The Editable is converted with toString, so the validator sees a snapshot of the text
        // rather than the live buffer.
        boolean isValid = textInputValidator.isValid(input.getText().toString());
        input.setError(isValid ? null : wrapperErrorText);
        return isValid;
    }


    public static final TextInputValidator IP_VALIDATOR = new TextInputValidator() {
        @Override
        public boolean isValid(CharSequence input) {
            return isIpAddressValid(input);
        }
    };

}
