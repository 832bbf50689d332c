/*
 * Base type for push handlers: each subclass keeps the Context given at construction and processes
 * one RemoteMessage in handle.
 */
package com.zenvodor.timepasschat.gcm.handler;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public abstract class MessageHandler {
    protected Context context;

    public MessageHandler(Context context) {
        this.context = context;
    }

    public abstract void handle(RemoteMessage message);
}
