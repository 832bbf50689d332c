/*
 * Plain holder for one blocked-user entry: a row id, a display name, a user profile id and a
 * BlackListStatus, all set and read through getters and setters with no checks.
 */
package com.zenvodor.timepasschat.db.model;

import com.zenvodor.timepasschat.enums.BlackListStatus;

public class BlockedUser {

    private long id;

    private String name;

    private long userProfileId;

    private BlackListStatus status;

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUserProfileId() {
        return this.userProfileId;
    }

    public void setUserProfileId(long userProfileId) {
        this.userProfileId = userProfileId;
    }

    public BlackListStatus getStatus() {
        return this.status;
    }

    public void setStatus(BlackListStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // All four fields go on one line, and a null name or status prints as null, e.g. Id: 7 |
        // UserProfileId: 42 | Name: null | status: null.
        return String.format("Id: %s | UserProfileId: %s | Name: %s | status: %s", id, userProfileId, name, status);
    }
}
