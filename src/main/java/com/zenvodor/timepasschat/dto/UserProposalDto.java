/*
 * Describes one proposal from userProfileFrom to userProfileTo, with its stage held in the nested
 * Status enum.
 */
package com.zenvodor.timepasschat.dto;

public class UserProposalDto {
	
	/**
	 * Three stages; setStatus accepts any of them, so no order of transitions is enforced here.
	 */
	public enum Status {
		PROPOSED, ACCEPTED, REJECTED
	};
	
	private Long id;
	
	private Status status;
	
	private Long userProfileFrom;
	
	private Long userProfileTo;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserProfileFrom() {
		return userProfileFrom;
	}

	public void setUserProfileFrom(Long userProfileFrom) {
		this.userProfileFrom = userProfileFrom;
	}

	public Long getUserProfileTo() {
		return userProfileTo;
	}

	public void setUserProfileTo(Long userProfileTo) {
		this.userProfileTo = userProfileTo;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

}
