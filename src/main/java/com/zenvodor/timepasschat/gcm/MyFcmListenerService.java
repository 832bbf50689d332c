/*
 * Receives each FCM message, asks MessageHandlerFactory for the handler that matches it and calls
 * handle on that handler. Any exception thrown on the way is reported to Analytics under
 * "FCM-ERROR" and does not propagate out of the callback.
 */
package com.zenvodor.timepasschat.gcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvodor.commons.analytics.Analytics;
import com.zenvodor.timepasschat.gcm.handler.MessageHandler;
import com.zenvodor.timepasschat.gcm.handler.MessageHandlerFactory;

public class MyFcmListenerService extends FirebaseMessagingService {

	public static final String BROADCAST_CHAT_MESSAGE = "BROADCAST_CHAT_MESSAGE";
	public static final String BROADCAST_CHAT_STATUS = "BROADCAST_CHAT_STATUS";

	@Override
	public void onMessageReceived(RemoteMessage message) {
		try {
			MessageHandler messageHandler = MessageHandlerFactory.getHandler(this, message);
			messageHandler.handle(message);
		} catch (Exception e) {
			Analytics.sendException("FCM-ERROR", e, true);
		}
	}
}
