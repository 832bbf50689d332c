package com.zenvodor.timepasschat.enums;

public enum ChatMessageType {

	UNKNOWN, TEXT, IMAGE, AUDIO, VIDEO, NEW_CHAT_REQUEST, INFO_MESSAGE, BLOCK_USER, UNBLOCK_USER;
	
    /**
     * Looks up chat message type by string enum type 
     *
     * @param enumConstant String constant of the enum
     * @return chat message type enum (default to UNKNOWN if no match found)
     */
    public static ChatMessageType lookup(String enumConstant) {
        ChatMessageType type;
        try {
        	// A null or unmatched name falls back to UNKNOWN instead of throwing. Matching is
        	// case-sensitive.
        	type = ChatMessageType.valueOf(enumConstant);
        } catch (NullPointerException | IllegalArgumentException e) {
        	type = ChatMessageType.UNKNOWN;
        }
        return type;
    }
    
    /**
     * UNKNOWN and null are neither user nor info messages. Both checks return false for them.
     */
    public static boolean isUserMessage(ChatMessageType chatMessageType) {
    	return chatMessageType == TEXT || chatMessageType == IMAGE || chatMessageType == AUDIO 
    			|| chatMessageType == VIDEO;
    }
    
    public static boolean isInfoMessage(ChatMessageType chatMessageType) {
    	return chatMessageType == NEW_CHAT_REQUEST || chatMessageType == INFO_MESSAGE
    			|| chatMessageType == BLOCK_USER || chatMessageType == UNBLOCK_USER;
    }
	
}
