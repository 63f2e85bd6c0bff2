/*
 * Maps numeric error codes from a BaseResponse to localized alert text. Codes with a known meaning
 * each pick a string resource, and any other code falls back to the message the server sent. The
 * public constants let other classes branch on particular codes, such as CommonErrorListener for
 * the wrong-token logout and the silently skipped social-account codes, while the private ones are
 * only read by the switch here.
 */
package com.miberex.token.volley;

import android.content.res.Resources;

import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.volley.response.BaseResponse;

/**
 * Storage for message errors.
 */
@SuppressWarnings("unused")
public class ServerErrors {
    private static final int MISSED_PARAMETER = 400001;
    private static final int WRONG_VALUE = 400002;

    /**
     * Public because CommonErrorListener logs the user out when a dismissed error carries this
     * code.
     */
    public static final int WRONG_TOKEN = 401002;
    private static final int UNKNOWN_INVITE_CODE = 404007;
    private static final int WRONG_GOOGLE = 401005;

    /**
     * Public so CommonErrorListener can skip showing errors for these two codes; the switch below
     * has no case for them.
     */
    public static final int UNKNOWN_GOOGLE_ACCOUNT = 403011;
    public static final int UNKNOWN_FACEBOOK_ACCOUNT = 403010;
    private static final int WRONG_FACEBOOK = 401004;
    private static final int WRONG_EMAIL_PASSWORD = 401003;
    public static final int UNKNOWN_EMAIL = 404003;
    private static final int EMAIL_EXISTS = 409001;
    private static final int WRONG_AUTHORIZATION = 401001;

    public static final int ACTIVE_SESSION = 403030;
    /**
     * The only three-digit code here; every other constant has six digits.
     */
    private static final int NOT_FOUND = 404;
    private static final int NOT_OWNER = 403001;
    private static final int WRONG_OLD_PASSWORD = 403002;
    private static final int DEVICE_DISABLED = 403004;
    private static final int USER_DISABLED = 403003;
    private static final int PHONE_EXISTS = 409002;
    public static final int UNKNOWN_DEVICE = 404004;
    public static final int WRONG_CODE = 404005;
    private static final int NOT_ENOUGH_PLACES_ON_RECEIVER = 409030;

    /**
     * Get string error for receive from base response.
     *
     * @param baseResponse Base response.
     * @return Error string.
     */
    public static String getErrorText(BaseResponse baseResponse) {
        // Uses the application's resources, so the text follows the app's current locale.
        Resources resources = App.getApp().getResources();
        String errorText;
        switch (baseResponse.getCode()) {
            // -1 has no named constant but is matched here for the network error text.
            case -1: errorText = resources.getString(R.string.alert_network_error); break;
            case MISSED_PARAMETER: errorText = resources.getString(R.string.alert_missed_parameter); break;
            case WRONG_VALUE: errorText = resources.getString(R.string.alert_wrong_value); break;
            case WRONG_TOKEN: errorText = resources.getString(R.string.alert_wrong_token); break;
            case WRONG_AUTHORIZATION: errorText = resources.getString(R.string.alert_wrong_auth); break;
            case NOT_FOUND: errorText = resources.getString(R.string.alert_not_found); break;
            case WRONG_FACEBOOK: errorText = resources.getString(R.string.alert_inactive_facebook); break;
            case WRONG_GOOGLE: errorText = resources.getString(R.string.alert_inactive_google); break;
            case UNKNOWN_EMAIL: errorText = resources.getString(R.string.alert_unknown_email); break;
            case EMAIL_EXISTS: errorText = resources.getString(R.string.alert_email_already_exists); break;
            case PHONE_EXISTS: errorText = resources.getString(R.string.alert_phone_already_exists); break;
            case WRONG_EMAIL_PASSWORD: errorText = resources.getString(R.string.alert_wrong_email_or_password); break;
            case UNKNOWN_DEVICE: errorText = resources.getString(R.string.alert_unknown_device); break;
            case UNKNOWN_INVITE_CODE: errorText = resources.getString(R.string.alert_unknown_invite_code); break;
            case NOT_OWNER: errorText = resources.getString(R.string.alert_not_owner); break;
            case WRONG_OLD_PASSWORD: errorText = resources.getString(R.string.alert_wrong_old_password); break;
            case USER_DISABLED: errorText = resources.getString(R.string.alert_user_disabled); break;
            case DEVICE_DISABLED: errorText = resources.getString(R.string.alert_device_has_been_disabled); break;
            case WRONG_CODE: errorText = resources.getString(R.string.alert_wrong_code); break;
            case NOT_ENOUGH_PLACES_ON_RECEIVER: errorText = resources.getString(R.string.alert_not_enough_places); break;
            case ACTIVE_SESSION: errorText = resources.getString(R.string.alert_user_has_active_session); break;
            // Any unmatched code, including the two social-account codes, returns the message
            // carried by the response.
            default: errorText = baseResponse.getMessage();
        }
        return errorText;
    }
}
