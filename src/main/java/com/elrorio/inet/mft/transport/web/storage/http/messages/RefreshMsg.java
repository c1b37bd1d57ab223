package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

/**
 * Shows the current folder again: a listing under its own command name.
 */
public class RefreshMsg extends ListMsg {

    /**
     * getName and accept are inherited from ListMsg, so a ListMsg.Handler receives this message.
     */
    public RefreshMsg(RequestContext context, ResponseContext responseContext) throws Exception {
        super(context, responseContext);
    }
}
