/*
 * Plain holder for a record id and two profile ids, from and to; all three are primitive longs, so
 * an unset value reads as 0, not null.
 */
package com.zenvodor.timepasschat.dto;

public class GlimpseDto {

    private long id;

    private long userProfileFrom;

    private long userProfileTo;

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public long getUserProfileFrom() {
        return userProfileFrom;
    }

    public void setUserProfileFrom(final long userProfileFrom) {
        this.userProfileFrom = userProfileFrom;
    }

    public long getUserProfileTo() {
        return userProfileTo;
    }

    public void setUserProfileTo(final long userProfileTo) {
        this.userProfileTo = userProfileTo;
    }

}
