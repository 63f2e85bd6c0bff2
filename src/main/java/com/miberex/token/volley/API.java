/*
 * Lists the REST endpoints as enum constants, each pairing a Volley HTTP method code with a path
 * relative to the base URL; a few paths carry a %s placeholder that is filled later by
 * String.format. The constants are shared singletons, so every with method copies the constant
 * into a new APIWrapper and applies its argument there, leaving the constant's own method and path
 * untouched. RestRequest reads getMethod and getPath from whichever IAPI it gets to build the full
 * URL. The string constants name query parameter keys, bundled asset page URLs and provider
 * labels.
 */
package com.miberex.token.volley;

import com.miberex.token.BuildData;

import java.util.HashMap;

import static com.android.volley.Request.Method.GET;
import static com.android.volley.Request.Method.PATCH;
import static com.android.volley.Request.Method.POST;

/**
 * Defines methods and parameters for REST API requests.
 */
public enum API implements IAPI {
    POST_SIGN_UP(POST, "/auth/sign-up"),
    POST_EMAIL_SIGN_IN(POST, "/auth/sign-in"),
    POST_FACEBOOK_SIGN_IN(POST, "/auth/sign-in-facebook"),
    POST_GOOGLE_SIGN_IN(POST, "/auth/sign-in-google"),
    POST_FACEBOOK_SIGN_UP(POST, "/auth/sign-up-facebook"),
    POST_GOOGLE_SIGN_UP(POST, "/auth/sign-up-google"),
    POST_SIGN_OUT(POST, "/auth/sign-out"),
    POST_FORGOT_PASSWORD(POST, "/auth/forgot-password"),
    POST_SEND_CODE(POST, "/auth/code"),
    POST_VERIFY_CODE(POST, "/auth/verify"),
    POST_REGISTER_DEVICE(POST, "/auth/register-device"),
    
    GET_PROFILE(GET, "/me"),
    PATCH_PROFILE(PATCH, "/me"),
    PATCH_PASSWORD(PATCH, "/me/password"),
    PATCH_SETTINGS(PATCH, "/me/settings"),
    POST_PUSH_TOKEN(POST, "/me/push-token"),
    GET_TRANSACTIONS(GET, "/me/transactions"),
    GET_DEVICES(GET, "/me/devices"),
    PATCH_DEVICE_NAMES(PATCH, "/me/devices"),

    /**
     * The %s is filled through withParam; getPath on the bare constant returns the placeholder
     * unformatted.
     */
    PATCH_DEVICE_ACTIVITY(PATCH, "/devices/%s"),
    SEND_LOGS(POST, "/devices/logs"),



    /* Receivers */
    GET_PARKINGS(GET, "/receivers"),
    GET_CORP_PARKINGS(GET, "/receivers/free"),


    /* Invite codes*/
    POST_INVITE(POST, "/invite/accept"),

    POST_DETECTION_LOGS(POST, "/controller/detect"),
    POST_EVENT(POST, "/controller/event"),

    /* Payments */
    POST_CALCULATE_TOTAL(POST, "/payment/calculate-total"),
    POST_RECEIVE_PAYMENT_URL(POST, "/payment/pay"),
    /**
     * Needs withParam before use, for the same reason as the %s path above.
     */
    GET_PAYMENT_INFO(GET, "/payment/%s/details");






    public static final String PARAM_MAP = "map";
    public static final String PARAM_FROM = "from";
    public static final String PARAM_TO = "to";
    public static final String PARAM_LAT = "lat";
    public static final String PARAM_LNG = "lng";
    public static final String PARAM_RADIUS = "radius";
    public static final String PARAM_LOCALE = "locale";


    public static final String TERMS_URL = "file:///android_asset/pages/terms.html";
    public static final String PRIVACY_POLICY_URL = "file:///android_asset/pages/privacy.html";

    /**
     * Copied from BuildData; RestRequest falls back to this whenever no other base URL is given.
     */
    public static final String BASE_URL = BuildData.BASE_URL;
    public static final String GOOGLE = "Google";
    public static final String FACEBOOK = "Facebook";

    private int method;
    private String path;

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int getMethod() {
        return method;
    }


    /**
     * method holds a Volley Request.Method code such as GET or POST, and path is returned by
     * getPath exactly as given here.
     */
    API(int method, String path) {
        this.method = method;
        this.path = path;
    }

    @Override
    public IAPI withParam(String param) {
        // A new wrapper is made per call, so further settings must be chained on the returned
        // IAPI, not on this constant.
        IAPI api = new APIWrapper(this);
        api.withParam(param);
        return api;
    }

    @Override
    public IAPI withParam(int param) {
        IAPI api = new APIWrapper(this);
        // The int is converted here, so the wrapper receives it through its String overload.
        api.withParam(String.valueOf(param));
        return api;
    }

    @Override
    public IAPI withParams(String param1, String param2) {
        // Both values go to a two-argument String.format in the wrapper, which ignores any
        // argument beyond the placeholders in the path.
        IAPI api = new APIWrapper(this);
        api.withParams(param1, param2);
        return api;
    }

    @Override
    public IAPI withQuery(HashMap<String, String> query) {
        IAPI api = new APIWrapper(this);
        api.withQuery(query);
        return api;
    }

    @Override
    public IAPI withPager(int offset, int limit) {
        IAPI api = new APIWrapper(this);
        api.withPager(offset, limit);
        return api;
    }

    @Override
    public IAPI withExtraUrlParam(String query) {
        IAPI api = new APIWrapper(this);
        api.withExtraUrlParam(query);
        return api;
    }

}
