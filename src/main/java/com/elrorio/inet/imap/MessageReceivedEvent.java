/*
 * Event handed to ImapListener.messageReceived carrying the downloaded message as a MimePart; the
 * constructor keeps the reference as given, without copying it.
 */
package com.elrorio.inet.imap;

import com.elrorio.inet.MimePart;

import java.util.EventObject;

/**
 * A message was downloaded.
 */
public class MessageReceivedEvent extends EventObject {

    private final MimePart message;

    public MessageReceivedEvent(Object source, MimePart message) {
        super(source);
        this.message = message;
    }

    public MimePart getMessage() {
        return message;
    }
}
