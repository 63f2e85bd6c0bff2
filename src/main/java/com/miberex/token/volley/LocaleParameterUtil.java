package com.miberex.token.volley;

import android.content.Context;

/**
 * The locale sent to the server: "en" for English, "ar" for any other language, as
 * RestorePasswordRequest does.
 */
public class LocaleParameterUtil {
    public static String getLocaleParameter(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage().equals("en") ? "en" : "ar";
    }
}
