package com.miberex.token.util;

/**
 * This class represents a class where we can change some application configuration for test.
 * The current build is configured for the {@link #LIVE} environment.
 */
public class ConfigUtils {

    public static final String LIVE = "live";
    public static final String DEV = "dev";
    public static final String QA = "qa";
    public static final String STAGING = "staging";

    /**
     * Check if current line is test environment - QA or DEV
     *
     * @return true if this version of application running on test environment
     */
    public static boolean isTestEnvironment() {
        return isDev() || isQa();
    }

    /**
     * Check if current line is test or staging environment - QA, DEV, or STAGING
     *
     * @return true if this version of application running on test or staging or development environment
     */
    public static boolean isTestOrStagingEnvironment() {
        return isStaging() || isTestEnvironment();
    }


    public static boolean isDev() {
        return LIVE.equals(DEV);
    }

    public static boolean isQa() {
        return LIVE.equals(QA);
    }

    public static boolean isStaging() {
        return LIVE.equals(STAGING);
    }
    public static boolean isLive() {
        return LIVE.equals(LIVE);
    }


}
