/*
 * String constants whose values equal their names, used as keys for message data fields such as
 * routing types, sender and receiver profile ids, status, times and content.
 */
package com.zenvodor.timepasschat.gcm;

public interface GcmMsgKey {
	public static final String toUserProfileId = "toUserProfileId";
	public static final String fromUserProfileId = "fromUserProfileId";
	public static final String status = "status";
	public static final String sentTime = "sentTime";
	public static final String gcmMessageType = "gcmMessageType";
	public static final String chatMessageType = "chatMessageType";
	public static final String skipNotification = "skipNotification";
	public static final String messageUUID = "messageUUID";
	public static final String messageIds = "messageIds";
	public static final String message = "message";
	public static final String dateTime = "dateTime";	
}
