/*
 * Groups the API endpoint paths by area. Each path joins its area ROOT with a versioned suffix;
 * for example, Account.LOGIN is "account/v1/login". Paths with braces, such as "{userProfileId}",
 * contain placeholders to be filled per call.
 */
package com.zenvodor.timepasschat.api;

import com.zenvodor.timepasschat.util.Config;

public class ApiUrl {

    public interface Preference {
        String ROOT = "pref/";
        String SAVE = ROOT + "v1/set";
        String READ = ROOT + "v1/get";
    }

    public interface Gcm {
        String ROOT = "gcm/";
        String REGISTER = ROOT + "v1/register";
        String UNREGISTER = ROOT + "v1/unregister";
        String CHAT = ROOT + "v1/chat";
        String CHAT_STATUS = ROOT + "v1/chat/status";
        String CHAT_IMAGE = ROOT + "v1/chat/attach";
    }

    public interface Account {
        String ROOT = "account/";
        String CREATE = ROOT + "v1/create";
        /**
         * The photo create and update paths are v2, while the other Account paths are v1.
         */
        String CREATE_PHOTO = ROOT + "v2/create/photo";
        String UPDATE_ACCOUNT = ROOT + "v1/update";
        String UPDATE_PHOTO = ROOT + "v2/update/photo";
        String GET_ACCOUNT = ROOT + "v1/read/{userProfileId}";
        String ACTIVATE = ROOT + "v1/activate";
        String DEACTIVATE = ROOT + "v1/deactivate";
        String CHANGE_PASSWORD = ROOT + "v1/changepwd";
        String FORGOT_PASSWORD = ROOT + "v1/forgotpwd";
        String GOOGLE_SIGN_IN = ROOT + "v1/sso";
        String REGISTER = ROOT + "v1/register";
        String LOGIN = ROOT + "v1/login";
    }

    public interface Profile {
        String ROOT = "profile/";
        String SEARCH = ROOT + "v1/search";
        String REPORT_SPAM = ROOT + "v1/reportspam";
        String PROFILE_BY_ID = ROOT + "v1/byid/{userProfileId}";
        /**
         * Unlike the other paths, this one is a full URL: the configured API base URL, a slash,
         * the profile ROOT and a %s slot for String.format with the profile id. It is computed
         * when the Profile interface is initialized, so a later change to the base URL does not
         * affect it.
         */
        String URL_READ_PHOTO_BY_USER_PROFILE_ID = Config.getApiBaseUrl() + "/" + ROOT + "v1/photo/by/profileid/%s";
    }

    public interface Shortlist {
        String ROOT = "shortlist/";
        String CREATE = ROOT + "v1/create";
        String READ = ROOT + "v1/read";
        String DELETE = ROOT + "v1/delete";
    }

    public interface Location {
        String ROOT = "location/";
        String COUNTRIES = ROOT + "v1/countries";
        String STATES = ROOT + "v1/states/{countryId}";
        String CITIES = ROOT + "v1/cities/{stateId}";
    }

    public interface App {
        String ROOT = "app/";
        String APP_DETAILS = ROOT + "v1/android";
        String FEEDBACK = ROOT + "v1/feedback";
    }

    public interface Captcha {
        String ROOT = "captcha/";
        String GET = ROOT + "v1/get";
    }
}
