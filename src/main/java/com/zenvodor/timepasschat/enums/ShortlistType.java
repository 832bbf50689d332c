/*
 * Kinds of relation a ShortlistDto can carry: shortlist, like, spam, glimpse and chat block.
 */
package com.zenvodor.timepasschat.enums;

public enum ShortlistType {
	
	SHORTLIST,
	LIKE,
	SPAM,
	GLIMPSE,
	CHAT_BLOCK

}
