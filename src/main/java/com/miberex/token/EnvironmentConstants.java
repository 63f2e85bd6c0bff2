/*
 * Holds the API version and the URL template that BuildData fills with a domain.
 */
package com.miberex.token;

public class EnvironmentConstants {

    static final String VERSION = "v2";
    static final String BASE_URL_TEMPLATE = "https://service.%s/api/" + VERSION;

}
