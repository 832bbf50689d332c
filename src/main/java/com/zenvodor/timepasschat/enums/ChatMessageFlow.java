package com.zenvodor.timepasschat.enums;

public enum ChatMessageFlow {

	UNKNOWN, IN, OUT, LOCAL;
	
    /**
     * Looks up chat message direction by string enum type 
     *
     * @param enumConstant String constant of the enum
     * @return chat message flow enum (default to UNKNOWN if no match found)
     */
    public static ChatMessageFlow lookup(String enumConstant) {
        ChatMessageFlow flow;
        try {
        	// valueOf throws NullPointerException on null and IllegalArgumentException on an
        	// unmatched, case-sensitive name. Both fall back to UNKNOWN.
        	flow = ChatMessageFlow.valueOf(enumConstant);
        } catch (NullPointerException | IllegalArgumentException e) {
        	flow = ChatMessageFlow.UNKNOWN;
        }
        return flow;
    }

}
