package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets the parameter string (the description) of a domain on the server: the domain's id (its name) and
 * the argument go out in the one request that carries an id and an argument string, which the server's
 * DomainManager answers.
 */
public class ExtendedCommand extends ManagementOperation {

    private final String id;
    private final String args;

    public ExtendedCommand(EventContext eventContext, String id, String args) {
        super(eventContext);
        // Both the id and the argument are required, so a null fails here when the operation is
        // built.
        Assert.notNull(id);
        Assert.notNull(args);
        this.id = id;
        this.args = args;
    }

    @Override
    protected void execute() throws Exception {
        // The id goes out as the domain's name, and only an OK reply counts as success.
        requestOk(SetDomainParametersMsg.createOutgoing(getSession(), id, args));
    }

}
