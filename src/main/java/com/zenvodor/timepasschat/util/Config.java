package com.zenvodor.timepasschat.util;

public class Config {

    /**
     * The system property timepasschat.baseUrl points the app at another server, such as the
     * backend's replacement on this machine.
     */
    public static String getBaseUrl() {
        return System.getProperty("timepasschat.baseUrl", "https://www.app.example");
    }

    public static String getUiBaseUrl() {
        return getBaseUrl();
    }

    public static String getApiBaseUrl() {
        return getBaseUrl() + "/api";
    }

    public static String getPrivacyUrl() {
        return getBaseUrl() + "/privacy";
    }

    public static String getTermsUrl() {
        return getBaseUrl() + "/terms";
    }

    /**
     * Format string taking a numeric profile id: %d with 42 yields the UI base plus "/profile/42".
     * It is computed once, at class load.
     */
    public static final String UI_GET_PROFILE =  getUiBaseUrl() + "/profile/%d";

}
