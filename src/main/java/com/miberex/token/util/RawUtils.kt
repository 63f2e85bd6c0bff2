package com.miberex.token.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.support.annotation.RawRes
import android.util.TypedValue

import java.io.File

/**
 * Utilities to get URI or URL of raw resource.
 */
object RawUtils {

    /**
     * Returns URI of raw resource
     *
     * @param context - to locate raw resource
     * @param rawRes - raw resource id
     */
    fun getUriOfRaw(context: Context, @RawRes rawRes: Int): Uri {
        return Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/$rawRes")
    }

    /**
     * Returns URL of raw resource
     *
     * @param context - to locate raw resource
     * @param rawRes - raw resource id
     */
    fun getUrlFromRaw(context: Context, @RawRes rawRes: Int): String {
        val value = TypedValue()
        // Passing true resolves references, so value.string holds the resource's file path.
        context.resources.getValue(rawRes, value, true)

        return "file:///android_res/raw/${File(value.string.toString()).name}"
    }


}
