/*
 * Serves management requests to list, store and delete a domain's accounts and groups, and to
 * force a user's sessions closed. The constructor binds this handler to three context events.
 * Service messages register a session registry per domain name, and domain destruction drops it.
 * Each dispatch event binds the seven request types to the new session and registers the
 * assemblers on it. Each request handler resolves the domain by name, dispatches datastore events
 * and replies with data, ok or an error; a finally block always marks the message handled.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.DispatchEventHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainListener;
import com.elrorio.inet.mft.datastore.AccountCountEvent;
import com.elrorio.inet.mft.datastore.AccountDeleteEvent;
import com.elrorio.inet.mft.datastore.AccountListEvent;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.mft.datastore.AccountUpdateEvent;
import com.elrorio.inet.mft.datastore.GroupDeleteEvent;
import com.elrorio.inet.mft.datastore.GroupListEvent;
import com.elrorio.inet.mft.datastore.GroupUpdateEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.mft.management.messages.KickUserMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class AccountMsgHandler extends AbstractManagerHandler implements ServiceEventHandler4, DomainListener, DispatchEventHandler, GetAccountsMsg.Handler,
                                                                         StoreAccountMsg.Handler, DeleteAccountMsg.Handler, GetGroupsMsg.Handler, StoreGroupMsg.Handler, DeleteGroupMsg.Handler, KickUserMsg.Handler {

    /**
     * Shared by every dispatched session; covers the incoming request types and the AccountsMsg
     * and GroupsMsg replies sent back.
     */
    protected static final ManagerMsgAssembler[] assemblers = {new GetAccountsMsg.Assembler(),
                                                                new AccountsMsg.Assembler(),
                                                                new StoreAccountMsg.Assembler(),
                                                                new DeleteAccountMsg.Assembler(),
                                                                new GetGroupsMsg.Assembler(),
                                                                new GroupsMsg.Assembler(),
                                                                new StoreGroupMsg.Assembler(),
                                                                new DeleteGroupMsg.Assembler(),
                                                                new KickUserMsg.Assembler(),
                                                                };

    /**
     * Domain name to the UserSessionRegistry built for it; filled by service messages, emptied on
     * domain destruction, read only when kicking a user.
     */
    private final Map               domainSessions = Collections.synchronizedMap(new HashMap());

    /**
     * Texts built once at class load and picked by index in log calls and error replies.
     */
    private static final String[] messages = {
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
    };
                                                               
    public AccountMsgHandler(EventContext context) {
        super(context);

        logger.log(Level.INFO, messages[10]);

        // Without these bindings the context would not route the events to the handle overloads
        // below, and no session would get the request bindings.
        this.context.bind(ServiceMessageEvent.class,this);
        this.context.bind(DomainDestroyedEvent.class, this);
        this.context.bind(DispatchEvent.class, this);   
    }

    public synchronized void handle(ServiceMessageEvent event) {
        Domain domain = event.getMessage();

        // A second message for the same domain name replaces the earlier registry, so sessions
        // tracked only by the old one can no longer be kicked.
        domainSessions.put(domain.getName(), new UserSessionRegistry(domain)); 
    }

    public synchronized void handle(DomainDestroyedEvent event) {
        domainSessions.remove(event.getDomain().getName()); 
    }

    public void handle(DispatchEvent dispatchEvent) {
        Session session = dispatchEvent.getSource();

        // Each binding routes that request type from this session to the matching synchronized
        // handle method here.
        session.bind(GetAccountsMsg.class, this);
        session.bind(StoreAccountMsg.class, this);
        session.bind(DeleteAccountMsg.class, this);
        session.bind(GetGroupsMsg.class, this);
        session.bind(StoreGroupMsg.class, this);
        session.bind(DeleteGroupMsg.class, this);
        session.bind(KickUserMsg.class, this);
        
        registerAssemblers(session, assemblers);    
    }

    public synchronized void handle(GetAccountsMsg msg) {
        try {
            // A ServiceNotFoundException from this lookup is answered with a blank error instead
            // of a text.
            Domain domain = getByName(msg.getDomainName());

            Account[] accounts = new AccountListEvent(domain).dispatch().getAccounts();
            // Quotas are fetched through the handler's own context, not the domain, and travel in
            // the same reply as the account array.
            Map map = new AccountTransferQuotasEvent(context, domain).dispatch().getQuotas();

            new AccountsMsg(msg.getSession(), msg.getId(), accounts, map).send();
        }
        catch (ServiceNotFoundException e) {
            sendBlankError(msg.getSession(), msg.getId());
        }
        catch (HandleException e) {
            logger.log(Level.WARNING, messages[6], e);

            sendError(msg.getSession(), msg.getId(), messages[5], "");
        }
        finally {
            // Runs on success and on every error path, so the message never stays unhandled.
            msg.setHandled();
        }
    }

    public synchronized void handle(StoreAccountMsg msg) {
        try {
            Domain domain = getByName(msg.getDomainName());

            // The account counts as new only when lookup by its login returns null; existing
            // accounts skip the count check and are always passed to the update.
            boolean isNewAccount = new AccountLookupEvent(domain, msg.getAccount().getLogin()).dispatch().getAccount() == null;
            
            if (isNewAccount) {
                int count = new AccountCountEvent(domain).dispatch().getCount();
                // A PermissionException here skips the update and leads to the reply built from
                // the license type.
                new CountPermissionRequest(context, count).checkPermission();
            }
            new AccountUpdateEvent(domain, msg.getAccount()).dispatch();

            sendOk(msg.getSession(), msg.getId());
        }
        catch (ServiceNotFoundException e) {
            sendBlankError(msg.getSession(), msg.getId());
        }
        catch (PermissionException e) {
            // The license is queried only on refusal, through a fresh LicenseEvent.
            License license = new LicenseEvent(context).dispatch().getLicense();
            String message = "" + license.getType() + "" + messages[1];
            sendError(msg.getSession(), msg.getId(), messages[2], message);
        }
        catch (HandleException e) {
            sendError(msg.getSession(), msg.getId(), messages[0], "");
        }
        finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(DeleteAccountMsg msg) {
        try {
            Domain domain = getByName(msg.getDomainName());
            String accountName = msg.getAccountName();

            new AccountDeleteEvent(domain, accountName).dispatch();

            sendOk(msg.getSession(), msg.getId());
        }
        catch (ServiceNotFoundException e) {
            sendBlankError(msg.getSession(), msg.getId());
        }
        catch (HandleException e) {
            sendError(msg.getSession(), msg.getId(), messages[8], "");
        }
        finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(GetGroupsMsg msg) {
        try {
            Domain domain = getByName(msg.getDomainName());

            Group[] groups = new GroupListEvent(domain).dispatch().getGroups();

            new GroupsMsg(msg.getSession(), msg.getId(), groups).send();
        }
        catch (ServiceNotFoundException e) {
            sendBlankError(msg.getSession(), msg.getId());
        }
        catch (HandleException e) {
            sendError(msg.getSession(), msg.getId(), messages[9], "");
        }
        finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(StoreGroupMsg msg) {
        try {
            Domain domain = getByName(msg.getDomainName());

            new GroupUpdateEvent(domain, msg.getGroup()).dispatch();

            sendOk(msg.getSession(), msg.getId());
        }
        catch (ServiceNotFoundException e) {
            sendBlankError(msg.getSession(), msg.getId());
        }
        catch (HandleException e) {
            sendError(msg.getSession(), msg.getId(), messages[4], "");
        }
        finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(DeleteGroupMsg msg) {
        try {
            Domain domain = getByName(msg.getDomainName());
            String groupName = msg.getGroupName();

            new GroupDeleteEvent(domain, groupName).dispatch();

            sendOk(msg.getSession(), msg.getId());
        }
        catch (ServiceNotFoundException e) {
            sendBlankError(msg.getSession(), msg.getId());
        }
        catch (HandleException e) {
            sendError(msg.getSession(), msg.getId(), messages[7], "");
        }
        finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(KickUserMsg msg) {
        String domainName = msg.getDomainName();    
        
        try {
            Domain domain = getByName(domainName);
            String accountName = msg.getAccountName();

            // disable the account before closing its sessions
            Account origAccount = new AccountLookupEvent(domain, accountName).dispatch().getAccount();
            // The same Account object is stored as disabled first, and stored again as enabled
            // afterwards when the request does not ask to keep it disabled.
            origAccount.setEnabled(false);
            new AccountUpdateEvent(domain, origAccount).dispatch();
            
            // now remove the sessions        
            UserSessionRegistry sessionRegistry = (UserSessionRegistry) domainSessions.get(domainName);
            // Sessions are closed by the login read from the stored account, not by the requested
            // name.
            sessionRegistry.closeUserSessions(origAccount.getLogin());
            
            // if the account was not to be disabled, then we enable it again
            if (!msg.getDisableAccount()) {
                origAccount.setEnabled(true);
                new AccountUpdateEvent(domain, origAccount).dispatch();
            }

            sendOk(msg.getSession(), msg.getId());
        }
        catch (ServiceNotFoundException e) {
            sendBlankError(msg.getSession(), msg.getId());
        }
        catch (Throwable e) {
            sendError(msg.getSession(), msg.getId(), messages[3], "");
        }
        finally {
            msg.setHandled();
        }
    }
    /**
     * Flips a one-character input with a fixed XOR constant; empty or longer input comes back as
     * an unchanged char array.
     */
    private static char[] toXorChars(String input){
        char[] ret = input.toCharArray();
        if(ret.length == 1)
            ret[0] ^= 27;
        return ret;
    }
    /**
     * XORs each character with a five-entry key picked by index modulo 5, so index 7 uses keys[2],
     * then interns the result so equal texts share one String.
     */
    private static String decodeString(char[] input){
        final int[] keys = {0x5f,0x24,0x45,0x37,0x1b};
        int i = input.length;
        int j=0;
        for( ; i>j; j++){
            input[j] = (char)(input[j] ^ keys[j%5]);
        }
        return (new String(input)).intern();
    }
}
