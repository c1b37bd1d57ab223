package com.elrorio.inet.mft.common;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringFilter;
import com.elrorio.util.event.EventContext;

import java.io.IOException;

/** Makes the account of a user who signs in for the first time (from a template). */
public interface AccountSource {

    /**
     * Throws IOException when the account can't be made.
     */
    Account loadAccount(EventContext context, String userName, String password, StringFilter pathFilter) throws IOException;
}
