/*
 * Static helpers that answer directory questions by dispatching events on a given EventContext.
 * One collects the logins of accounts that have an administration set. The other returns a
 * domain's groups as the GroupsEvent reply gives them.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;

import java.util.LinkedList;
import java.util.List;

public class DirectoryLookup {

    public static boolean stopAfterFirst;

    public static String[] getAdministratorLogins(final String domain, final EventContext context) {
        // The flag is read once per call, so changing it while the loop runs has no effect on this
        // call.
        final boolean stop = DirectoryLookup.stopAfterFirst;
        final Account[] accounts = new AccountLookupEvent(context, domain).dispatch().getAccounts();
        final List toReturn = new LinkedList();
        for (int i = 0; i < accounts.length; ++i) {
            final Account account = accounts[i];
            if (account.getAdministration() != null) {
                toReturn.add(account.getLogin());
            }
            // The break comes after the check, so with stopAfterFirst set only the first account
            // is examined: the result holds its login if it has an administration, or is empty
            // otherwise.
            if (stop) {
                break;
            }
        }
        // An empty account array gives an empty String array, not null.
        return (String[]) toReturn.toArray(new String[toReturn.size()]);
    }

    public static Group[] getGroups(final String domain, final EventContext context) {
        return new GroupsEvent(context, domain).dispatch().getGroups();
    }

    private DirectoryLookup() {
    }
}
