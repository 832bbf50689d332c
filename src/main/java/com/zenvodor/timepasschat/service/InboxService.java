/*
 * Saves push notifications about proposals, likes, shortlists and glimpses as inbox rows and gives
 * read access to them.
 */
package com.zenvodor.timepasschat.service;

import com.zenvodor.timepasschat.db.ds.InboxDs;
import com.zenvodor.timepasschat.db.model.Inbox;
import com.zenvodor.timepasschat.dto.FcmBaseDto;

import java.util.List;

public class InboxService {

    /**
     * Copies sender and text from the push payload and maps its type onto the inbox type before
     * saving.
     */
    public void addMessage(FcmBaseDto fcmBaseDto) {
        Inbox inbox = new Inbox();
        inbox.setUserProfileId(fcmBaseDto.getFromUserProfileId());
        inbox.setMessage(fcmBaseDto.getMessage());
        switch (fcmBaseDto.getMessageType()) {
            case NEW_PROPOSAL:
                inbox.setMessageType(Inbox.MessageType.PROPOSAL);
                break;
            case PROPOSAL_ACCEPTED:
                inbox.setMessageType(Inbox.MessageType.PROPOSAL_ACCEPT);
                break;
            case PROPOSAL_REJECTED:
                inbox.setMessageType(Inbox.MessageType.PROPOSAL_REJECT);
                break;
            case LIKE:
                inbox.setMessageType(Inbox.MessageType.LIKE);
                break;
            case SHORTLIST:
                inbox.setMessageType(Inbox.MessageType.SHORTLIST);
                break;
            case GLIMPSE:
                inbox.setMessageType(Inbox.MessageType.GLIMPSE);
                break;
            // Chat messages, chat statuses and unknown types have no inbox category of their own
            // and are stored as UNKNOWN.
            case UNKNOWN:
            case CHAT_MESSAGE:
            case CHAT_STATUS:
                inbox.setMessageType(Inbox.MessageType.UNKNOWN);
                break;
        }
        new InboxDs().create(inbox);
    }

    public List<Inbox> readAll() {
        return new InboxDs().readAll();
    }


    public void markAsRead(Inbox inbox) {
        new InboxDs().markAsRead(inbox);
    }

}
