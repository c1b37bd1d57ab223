package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface ReplaceServiceMessage$Handler extends EventHandler
{

    public abstract void handle(ReplaceServiceMessage replaceservicemessage);
}
