/*
 * Request that holds just the user profile id used when creating a photo.
 */
package com.zenvodor.timepasschat.dto.req;

public class CreateUserPhotoReq {
	
	private Long userProfileId;

	public Long getUserProfileId() {
		return userProfileId;
	}

	public void setUserProfileId(Long userProfileId) {
		this.userProfileId = userProfileId;
	}

}
