/*
 * Wraps one UserProposalDto with six Boolean flags that describe it from the current user's side:
 * whether it was proposed, accepted or rejected, each split into by me and to me. Every flag
 * starts false, so a caller sets only the ones that apply. The class computes nothing itself and
 * does not check the flags against the wrapped proposal's status.
 */
package com.zenvodor.timepasschat.dto;

public class UserProposalCalcDto {
	
	/**
	 * Wrapped proposal, which stays null until setUserProposal is called.
	 */
	private UserProposalDto userProposal;

	/**
	 * The false default keeps an unset flag from being null, though a setter can still store null.
	 */
	private Boolean isProposalAcceptedByMe = false;
	
	private Boolean isProposalAcceptedToMe = false;
	
	private Boolean isProposedByMe = false;
	
	private Boolean isProposedToMe = false;
	
	private Boolean isRejectedByMe= false;
	
	private Boolean isRejectedToMe= false;

	public Boolean getIsProposalAcceptedByMe() {
		return isProposalAcceptedByMe;
	}

	public void setIsProposalAcceptedByMe(Boolean isProposalAcceptedByMe) {
		this.isProposalAcceptedByMe = isProposalAcceptedByMe;
	}

	public Boolean getIsProposalAcceptedToMe() {
		return isProposalAcceptedToMe;
	}

	public void setIsProposalAcceptedToMe(Boolean isProposalAcceptedToMe) {
		this.isProposalAcceptedToMe = isProposalAcceptedToMe;
	}

	public Boolean getIsProposedByMe() {
		return isProposedByMe;
	}

	public void setIsProposedByMe(Boolean isProposedByMe) {
		this.isProposedByMe = isProposedByMe;
	}

	public Boolean getIsProposedToMe() {
		return isProposedToMe;
	}

	public void setIsProposedToMe(Boolean isProposedToMe) {
		this.isProposedToMe = isProposedToMe;
	}

	public Boolean getIsRejectedByMe() {
		return isRejectedByMe;
	}

	public void setIsRejectedByMe(Boolean isRejectedByMe) {
		this.isRejectedByMe = isRejectedByMe;
	}

	public Boolean getIsRejectedToMe() {
		return isRejectedToMe;
	}

	public void setIsRejectedToMe(Boolean isRejectedToMe) {
		this.isRejectedToMe = isRejectedToMe;
	}

	public UserProposalDto getUserProposal() {
		return userProposal;
	}

	public void setUserProposal(UserProposalDto userProposal) {
		this.userProposal = userProposal;
	}

}
