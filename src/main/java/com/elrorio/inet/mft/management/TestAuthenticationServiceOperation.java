/*
 * Asks the server to try an authentication service with a given login and password. The
 * constructor requires all three to be non-null, and execute sends them together in one request
 * through the inherited requestOk. No domain name is sent, only the descriptor itself.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Has the server test an authentication service with a login and password.
 */
public class TestAuthenticationServiceOperation extends ManagementOperation {

    private final ServiceDescriptor descriptor;
    private final String login;
    private final String password;

    public TestAuthenticationServiceOperation(EventContext eventContext, ServiceDescriptor descriptor, String login, String password) {
        super(eventContext);
        Assert.notNull(descriptor);
        Assert.notNull(login);
        Assert.notNull(password);
        this.descriptor = descriptor;
        this.login = login;
        this.password = password;
    }

    @Override
    protected void execute() throws Exception {
        // The password stays in a field for the object's life and is passed into the message as
        // given.
        requestOk(TestAuthenticationServiceMsg.createOutgoing(getSession(), descriptor, login, password));
    }

}
