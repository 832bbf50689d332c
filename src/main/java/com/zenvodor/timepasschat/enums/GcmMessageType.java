package com.zenvodor.timepasschat.enums;

public enum GcmMessageType {

	UNKNOWN, NEW_PROPOSAL, PROPOSAL_ACCEPTED, PROPOSAL_REJECTED, CHAT_MESSAGE,
	CHAT_STATUS, SHORTLIST, LIKE, GLIMPSE;
	
    /**
     * Looks up gcm message type by string enum type 
     *
     * @param enumConstant String constant of the enum
     * @return gcm message type enum (default to UNKNOWN if no match found)
     */
    public static GcmMessageType lookup(String enumConstant) {
    	GcmMessageType type;
        try {
        	// A missing or unrecognised type name maps to UNKNOWN instead of throwing, so callers
        	// need no try/catch.
        	type = GcmMessageType.valueOf(enumConstant);
        } catch (NullPointerException | IllegalArgumentException e) {
        	type = GcmMessageType.UNKNOWN;
        }
        return type;
    }
	
}
