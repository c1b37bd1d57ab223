/*
 * Base class for web account message handlers that keeps per-user state. The logged-in account and
 * the show-login-info flag live in the protocol Session options, while the managed account and the
 * auto-logout token live in the HTTP session. Directory monitors and transfer quotas are fetched
 * by dispatching events. createLoginInfoModel gathers the authenticated user's domain, username,
 * display flags and auto-logout token into a map for a view.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.Session;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.management.server.AccountTransferQuotasEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorsEvent;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class AccountMessageHandler
    implements MessageHandler3 {

    /**
     * Members look these names up by array index: 0 is the login-info option, 1 is the account
     * option, and 2 to 7 are model entries. Reordering the array changes which name each lookup
     * uses.
     */
    private static final String[] keys = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    private static final String MANAGED_ACCOUNT_KEY = decodeString(toXorChars(""));


    /**
     * Shows the logout button and keeps auto-logout enabled. The session must already hold the
     * login-info option, because unboxing a null Boolean throws NullPointerException.
     */
    protected Map createLoginInfoModel(AccountMsg msg) {
        return createLoginInfoModel(msg, isShowLoginInfo(msg.getSession()).booleanValue(), true, false);
    }

    protected Map createLoginInfoModel(AccountMsg msg,
                                       boolean showLoginInfo,
                                       boolean showLogoutBut,
                                       boolean disableAutoLogout) {

        // The request must be authenticated, since the token is dereferenced without a null check.
        AuthToken token = msg.getRequestContext().getAuthentication();

        Map map = new HashMap();
        map.put(keys[3], token.getDomain());
        map.put(keys[7], token.getUsername());
        // The boolean flags are autoboxed to Boolean when stored in the map.
        map.put(keys[6], showLoginInfo);
        map.put(keys[5], showLogoutBut);
        map.put(keys[2], disableAutoLogout);
        map.put(keys[4], getAutoLogoutToken(msg.getRequest()));

        return map;
    }

    private AutoLogoutToken getAutoLogoutToken(HttpServletRequest request) {
        // HttpServletRequest.getSession() creates a session if none exists. The token is stored
        // under its class name, and this returns null when it is absent.
        return (AutoLogoutToken) request.getSession().getAttribute(AutoLogoutToken.class.getName());
    }

    protected Account getAccount(Session session) {
        return (Account) session.getOption(keys[1]);
    }

    protected void setAccount(Account account,
                              Session session) {
        session.setOption(keys[1], account);
    }

    /**
     * The account is cached in the HTTP session after the first lookup by domain and login. The
     * cache stores a new Account built from the lookup result, so the first call returns a
     * different object than later calls do. Changes made to that first object never reach the
     * cache.
     */
    protected Account getManagedAccount(AccountMsg msg) {
        Account account = (Account) msg.getRequestContext().getHttpSessionAttribute(MANAGED_ACCOUNT_KEY);
        if (account == null) {
            account = new AccountLookupEvent(msg.getDomain(), msg.getLogin()).dispatch().getAccount();
            msg.getRequestContext().setHttpSessionAttribute(MANAGED_ACCOUNT_KEY, new Account(account));
        }

        return account;
    }

    /**
     * After removal, the next getManagedAccount call looks the account up again.
     */
    protected void removeManagedAccount(AccountMsg msg) {
        msg.getRequestContext().removeHttpSessionAttribute(MANAGED_ACCOUNT_KEY);
    }

    protected Boolean isShowLoginInfo(Session session) {
        return (Boolean) session.getOption(keys[0]);
    }

    protected List getDirectoryMonitors(Account account, Domain currentDomain) {

        boolean guard = AccountMsg.iterationGuard != 0;
        DirectoryMonitorsEvent monitorsEvent = new DirectoryMonitorsEvent(currentDomain);

        // The array is copied into an ArrayList because the list from Arrays.asList has a fixed
        // size and its iterator cannot remove elements.
        List monitors = new ArrayList(Arrays.asList(monitorsEvent.dispatch().getMonitors()));

        for (Iterator iterator = monitors.iterator(); iterator.hasNext();) {
            DirectoryMonitor monitor = (DirectoryMonitor) iterator.next();
            // Only monitors owned by this account's login are kept, and a monitor with a null
            // owner is dropped.
            if (!account.getLogin().equals(monitor.getOwner())) {
                iterator.remove();
            }
            if (guard) {
                break;
            }
        }
        return monitors;
    }

    protected AccountTransferQuota getAccountQuota(Account account, Domain currentDomain) {
        boolean guard = AccountMsg.iterationGuard != 0;

        AccountTransferQuotasEvent quotasEvent = new AccountTransferQuotasEvent(currentDomain.getEnclosedContext(), currentDomain);

        Map quota = quotasEvent.dispatch().getQuotas();

        // Scans the quota map linearly for an entry keyed by the account's login.
        for (Iterator iterator = quota.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (account.getLogin().equals(entry.getKey())) {
                return (AccountTransferQuota) entry.getValue();
            }
            if (guard) {
                break;
            }
        }
        // When no entry matches, a new quota built for the account is returned instead of null.
        return new AccountTransferQuota(account);
    }

    protected Phone getPhone(AccountMsg accountMsg) {
        // Each of the three parts is the raw request parameter value and is not validated here.
        return new Phone(accountMsg.getCountryCode(), accountMsg.getPhoneNumber(), accountMsg.getPhoneExtension());
    }


    /**
     * toCharArray returns a new array, so decodeString's in-place changes never touch the
     * argument. Only a one-character input gets the extra XOR.
     */
    private static char[] toXorChars(String v) {
        char[] chars = v.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0057';
        }
        return chars;
    }

    /**
     * XORs each char with a key chosen by its index modulo 5; for example, index 7 gives 7 % 5 =
     * 2, so key 53. The result is interned so equal names share one instance.
     */
    private static String decodeString(char[] chars) {
        char key;
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 87;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
