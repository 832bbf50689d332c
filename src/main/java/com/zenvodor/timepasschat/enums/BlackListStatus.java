/*
 * Three blacklist states, none, blocked and approved, declared in that ordinal order.
 */
package com.zenvodor.timepasschat.enums;

public enum BlackListStatus {

	NONE,
	BLOCKED,
	APPROVED	
}
