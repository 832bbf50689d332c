/*
 * Names the HTTP headers shared with the server: request headers for the user agent, the token,
 * the captcha pair and the page, and response headers for the API status code, message and
 * exception.
 */
package com.zenvodor.timepasschat.api;

public class ApiHeader {

    public static final String USER_AGENT = "User-Agent";

    // Request headers
    public static final String AUTHORIZATION = "authorization";
    public static final String API_CAPTCHA_KEY = "api-captcha-key";
    public static final String API_CAPTCHA_VALUE = "api-captcha-value";
    public static final String API_PAGE = "api-page";

    // Response headers
    public static final String API_STATUS_CODE = "api-status-code";
    public static final String API_STATUS_MESSAGE = "api-status-msg";
    public static final String API_STATUS_EXCEPTION = "api-status-excep";

}
