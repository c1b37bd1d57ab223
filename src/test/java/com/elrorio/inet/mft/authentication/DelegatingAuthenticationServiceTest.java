package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.CommandException;
import com.elrorio.inet.FileOperationEvent;
import com.elrorio.inet.InvalidCredentialsResponse;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** Sign-in by a custom authentication class that the domain's descriptor names. */
class DelegatingAuthenticationServiceTest {

    /** The customer's class: knows one user. */
    public static class OneUser implements Authentication {
        /**
         * Public and static with the implicit no-argument constructor, since the descriptor is
         * given only the class name.
         */
        public boolean perform(String login, String password) {
            return "ann".equals(login) && "secret".equals(password);
        }
    }

    @Test
    void aWrongPasswordIsNotLetIn() throws Exception {
        Domain domain = new Domain("d", "custom");
        CustomAuthenticationServiceDescriptor descriptor = new CustomAuthenticationServiceDescriptor();
        descriptor.setAuthenticationClassName(OneUser.class.getName());
        // The FileOperationEvents below reach this service only through the domain it is built on.
        new DelegatingAuthenticationService(domain, descriptor.getAuthentication(), null);

        CommandException wrong = assertThrows(CommandException.class,
                () -> new FileOperationEvent(domain, "ann", "guess", "127.0.0.1", false).complete());
        // The class answered false, and the sign-in reports that as a refused password.
        assertInstanceOf(InvalidCredentialsResponse.class, wrong);

        // the right password passes the class and goes on to the account lookup, which finds no
        // account here: an error, but not a refused password
        CommandException right = assertThrows(CommandException.class,
                () -> new FileOperationEvent(domain, "ann", "secret", "127.0.0.1", false).complete());
        // A refused password here would mean the class's true answer was ignored.
        assertFalse(right instanceof InvalidCredentialsResponse);
    }
}
