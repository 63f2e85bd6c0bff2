/*
 * Callback contract for a back-click handler returning a boolean.
 */
package com.miberex.token.activities;

public interface OnBackClickListener {

    boolean onBackClick();
}
