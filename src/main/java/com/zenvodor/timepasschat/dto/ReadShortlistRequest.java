/*
 * Request criteria for reading shortlist entries: a Type of BY or TO, a boxed profile id and a
 * single ShortlistType, unlike ReadProposalRequest, which takes a list of statuses; every field is
 * null until set.
 */
package com.zenvodor.timepasschat.dto;

import com.zenvodor.timepasschat.enums.ShortlistType;

public class ReadShortlistRequest {

    public enum Type {
        BY,
        TO
    }

    private Type type;

    private Long userProfileId;

    private ShortlistType shortlistType;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Long getUserProfileId() {
        return userProfileId;
    }

    public void setUserProfileId(Long userProfileId) {
        this.userProfileId = userProfileId;
    }

    public ShortlistType getShortlistType() {
        return shortlistType;
    }

    public void setShortlistType(ShortlistType shortlistType) {
        this.shortlistType = shortlistType;
    }
}
