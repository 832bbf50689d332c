/*
 * Carries one directed relation between two user profiles, from userProfileFrom to userProfileTo,
 * with its kind taken from ShortlistType; each field is exposed only through a plain getter and
 * setter.
 */
package com.zenvodor.timepasschat.dto;

import com.zenvodor.timepasschat.enums.ShortlistType;

public class ShortlistDto {
	
	private Long id;
	
	private ShortlistType shortlistType;
	
	/**
	 * Profile id of the side that made the relation, so swapping it with userProfileTo reverses
	 * the direction.
	 */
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

	public ShortlistType getShortlistType() {
		return shortlistType;
	}

	public void setShortlistType(ShortlistType shortlistType) {
		this.shortlistType = shortlistType;
	}

}
