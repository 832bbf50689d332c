package com.zenvodor.timepasschat.api;

import com.zenvodor.commons.util.StringUtil;

/**
 * Lists the status codes the server sends in the api-status-code header, plus client-side
 * constants, each with a code string and a description.
 */
public enum ApiStatus {

    // Constants (used by Client)
    NONE("0", "None"),
    UNKNOWN_CLIENT_ERROR("-5000", "Unknown client error"),
    /**
     * Returned by byCode for codes not listed. Its own code is -1, so a header value of -1 also
     * maps here.
     */
    UNRECOGNIZED_STATUS("-1", "unrecognized status by this version of client"),

    // Application Errors
    AUTHORIZATION_FAILED("4000", "User not authorized to perform this action"),
    INVALID_ACCESS_TOKEN("4001", "Invalid access token"),
    ACCOUNT_DOES_NOT_EXITS("4002", "User doesn't exits"),
    INVALID_PASSWORD("4003", "Invalid password"),
    USER_ALREADY_EXITS("4004", "User already exits"),
    PROPOSAL_ALREADY_EXISTS("4005", "Proposal already exists"),
    INCOMPLETE_PROFILE("4006", "Incomplete profile"),
    PROPOSAL_FROM_AND_TO_SAME("4007", "Proposal from and to same"),
    CAPTCHA_VALIDATION_FAILED("4008", "Invalid captcha value"),
    USER_PHOTO_NOT_FOUND("4009", "User photo not found"),
    SHORTLIST_FROM_AND_TO_SAME("4010", "Shortlist from and to same"),
    SHORTLIST_ALREADY_EXISTS("4011", "Shortlist already exists"),
    GLIMPSE_ALREADY_EXISTS("4012", "Glimpse already exists"),
    INVALID_EMAIL_ADDRESS("4013", "Invalid email address"),
    INVALID_CURRENT_PASSWORD("4014", "Invalid current password"),
    REJECTED_ACCOUNT("4015", "Rejected profile"),
    ENTITY_NOT_FOUND("4016", "Entity not found"),
    BLOCKED_ACCOUNT("4017", "Blocked profile"),
    UPGRADE_APP("4018", "Upgrade app to continue the functionality"),
    ALREADY_LIKED("4019", "Already liked"),
    SPAM_ALREADY_REPORTED("4020", "Spam already reported"),
    INACTIVE_PROFILE("4021", "Inactive profile"),


    // Technical Errors
    UNKNOWN_SERVER_ERROR("5000", "Unknown Server Error"),
    JMS_ERROR("5001", "Error sending message to queue");

    private final String code;
    private final String description;

    private ApiStatus(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * A blank code gives NONE, and a non-blank code that matches no constant gives
     * UNRECOGNIZED_STATUS. The scan goes through values() and compares without regard to case. For
     * example, "4012" gives GLIMPSE_ALREADY_EXISTS, "9999" gives UNRECOGNIZED_STATUS, and "-5000"
     * gives UNKNOWN_CLIENT_ERROR, which is how throwable-only responses resolve. Every code is
     * unique, so the first match is the only match.
     */
    public static ApiStatus byCode(String code) {
        if (!StringUtil.isBlank(code)) {
            for (ApiStatus status : values()) {
                if (status.code().equalsIgnoreCase(code)) {
                    return status;
                }
            }

            return UNRECOGNIZED_STATUS;
        }

        return NONE;
    }

    public String code() {
        return code;
    }

    public String description() {
        return description;
    }
}
