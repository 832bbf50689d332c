/*
 * Proposal push payload; all parsing is done by FcmBaseDto's map constructor.
 */
package com.zenvodor.timepasschat.dto;

import java.util.Map;

public class ProposalNotificationDto extends FcmBaseDto {

    public ProposalNotificationDto(Map<String, String> data) {
        super(data);
    }
}
