/*
 * Shortlist row holder carrying a boxed profile id and a ShortlistType on top of BaseModel; the
 * two fields match the user_profile_id and shortlist_type columns of Contract.Shortlist.
 */
package com.zenvodor.timepasschat.db.model;

import com.zenvodor.timepasschat.enums.ShortlistType;

public class Shortlist extends BaseModel {

    private Long userProfileId;

    private ShortlistType shortlistType;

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
