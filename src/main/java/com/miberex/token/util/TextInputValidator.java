/*
 * A one-method check that decides whether a piece of input text is acceptable.
 */
package com.miberex.token.util;

public interface TextInputValidator {
    boolean isValid(CharSequence input);
}
