package com.zenvodor.timepasschat.dto;

import java.io.Serializable;

/**
 * One stored photo of a profile. A null or 0 userPhotoId means the photo is not stored yet.
 */
public class UserPhotoDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long userPhotoId;

    private String url;

    public Long getUserPhotoId() {
        return userPhotoId;
    }

    public String getUrl() {
        return url;
    }
}
