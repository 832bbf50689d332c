/*
 * Request criteria for reading proposals: a Type of BY or TO, a profile id and a list of
 * UserProposalDto.Status values, so one request can name several statuses at once; all fields
 * start null.
 */
package com.zenvodor.timepasschat.dto;

import java.util.List;

public class ReadProposalRequest {

    public enum Type {
        BY,
        TO
    }

    private Type type;

    private Long userProfileId;

    private List<UserProposalDto.Status> status;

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

    public List<UserProposalDto.Status> getStatus() {
        return status;
    }

    public void setStatus(List<UserProposalDto.Status> status) {
        this.status = status;
    }
}
