package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteServiceMessage$Handler extends EventHandler {
    public void handle(DeleteServiceMessage message);
}
