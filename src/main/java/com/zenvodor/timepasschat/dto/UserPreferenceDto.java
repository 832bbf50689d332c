/*
 * Holds one user profile's email notification settings as Boolean flags, keyed by its own
 * preference id and the owning profile id, and implements Serializable; it only stores values and
 * checks nothing.
 */
package com.zenvodor.timepasschat.dto;

import java.io.Serializable;

public class UserPreferenceDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long userPreferenceId;

	private Long userProfileId;

	/**
	 * Boxed Boolean, so it can be null as well as true or false, and a caller must check for null
	 * before unboxing it.
	 */
	private Boolean isEmailNewProposal;

	private Boolean isEmailProposalStatus;

	public Long getUserPreferenceId() {
		return userPreferenceId;
	}

	public void setUserPreferenceId(Long userPreferenceId) {
		this.userPreferenceId = userPreferenceId;
	}

	public Long getUserProfileId() {
		return userProfileId;
	}

	public void setUserProfileId(Long userProfileId) {
		this.userProfileId = userProfileId;
	}

	public Boolean getIsEmailNewProposal() {
		return isEmailNewProposal;
	}

	public void setIsEmailNewProposal(Boolean isEmailNewProposal) {
		this.isEmailNewProposal = isEmailNewProposal;
	}

	public Boolean getIsEmailProposalStatus() {
		return isEmailProposalStatus;
	}

	public void setIsEmailProposalStatus(Boolean isEmailProposalStatus) {
		this.isEmailProposalStatus = isEmailProposalStatus;
	}

}
