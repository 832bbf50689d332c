/*
 * Request naming a user profile and one of its photos by id; it has one more field than
 * CreateUserPhotoReq, the photo id.
 */
package com.zenvodor.timepasschat.dto.req;

public class UpdateUserPhotoReq {

	private Long userProfileId;

	private Long userPhotoId;
	
	public Long getUserProfileId() {
		return userProfileId;
	}

	public void setUserProfileId(Long userProfileId) {
		this.userProfileId = userProfileId;
	}

	public Long getUserPhotoId() {
		return userPhotoId;
	}

	public void setUserPhotoId(Long userPhotoId) {
		this.userPhotoId = userPhotoId;
	}

}
