/*
 * Event passed to PopListener.messageReceived, holding the downloaded message as a MimePart; the
 * constructor stores the reference without a null check.
 */
package com.elrorio.inet.pop3;

import com.elrorio.inet.MimePart;

import java.util.EventObject;

/**
 * A message was downloaded.
 */
public class MessageEvent extends EventObject {

    private final MimePart message;

    public MessageEvent(Object source, MimePart message) {
        super(source);
        this.message = message;
    }

    public MimePart getMessage() {
        return message;
    }
}
