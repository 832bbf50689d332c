package com.zenvodor.timepasschat.enums;

public enum ChatStatus {

	NONE, SENDING, SENT, SEND_FAILED, DELIVERED, READ;
	
    /**
     * Looks up chat message status by string enum type 
     *
     * @param enumConstant String constant of the enum
     * @return chat status enum (default to NONE if no match found)
     */
    public static ChatStatus lookup(String enumConstant) {
        ChatStatus status;
        try {
        	// A null or unmatched name gives NONE, not an exception. Unlike the other lookups, the
        	// fallback here is NONE rather than UNKNOWN.
        	status = ChatStatus.valueOf(enumConstant);
        } catch (NullPointerException | IllegalArgumentException e) {
        	status = ChatStatus.NONE;
        }
        return status;
    }
	
}
