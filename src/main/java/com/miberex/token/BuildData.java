/*
 * Builds the API base URL; a set miberex.baseUrl system property replaces the filled-in template.
 */
package com.miberex.token;

public class BuildData {
    public static final String DOMAIN = "vendor.example";
    private static final String ENVIRONMENT = DOMAIN;
    public static final String BASE_URL = System.getProperty("miberex.baseUrl", String.format(EnvironmentConstants.BASE_URL_TEMPLATE, ENVIRONMENT));
}
