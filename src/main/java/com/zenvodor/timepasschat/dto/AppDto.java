/*
 * Serializable holder for the latest app version number and an app store address; both are
 * reference types and stay null until set.
 */
package com.zenvodor.timepasschat.dto;

import java.io.Serializable;

public class AppDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer latestAppVersion;

    private String appStoreUrl;

    public Integer getLatestAppVersion() {
        return latestAppVersion;
    }

    public void setLatestAppVersion(Integer latestAppVersion) {
        this.latestAppVersion = latestAppVersion;
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    public void setAppStoreUrl(String appStoreUrl) {
        this.appStoreUrl = appStoreUrl;
    }
}
