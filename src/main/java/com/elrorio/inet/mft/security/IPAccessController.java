package com.elrorio.inet.mft.security;

import com.elrorio.inet.AccessDenial;
import com.elrorio.inet.LoginFailureEvent;
import com.elrorio.inet.LoginFailureHandler;
import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.ftp.ConnectionPermissionRequest;
import com.elrorio.inet.ftp.SslPermissionHandler;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * IP access rules controller. Consists of access rules list that is used for connection
 * requests and login failure events handling.
 */
public class IPAccessController extends AbstractDomainService implements LoginFailureHandler, SslPermissionHandler, RulesQueryHandler, AccessRulesHandler, IPBlockHandler, IPUnblockHandler {

    private final List rules;

    private static final String message = decode(prepare(""));

    public IPAccessController(EventContext context, IPAccessRule[] rules) {
        super(context);
        Assert.notNull(rules);
        this.rules = new ArrayList(Arrays.asList(rules));
        logger.log(Level.INFO, message + this.context);
        bindEvents();
    }

    public synchronized IPAccessRule[] getRules() {
        return (IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()]);
    }

    public void checkAccess(LoginFailureEvent loginFailureEvent) {
        if (!isAllowed(loginFailureEvent.getAddress())) {
            loginFailureEvent.setDenied(new AccessDenial());
        }
    }

    public void onPermissionRequest(com.elrorio.inet.ftp.ConnectionPermissionRequest connectionPermissionRequest) {
        if (!isAllowed(connectionPermissionRequest.getTargetConnection().getRemoteAddress())) {
            connectionPermissionRequest.setDenied(new AccessDenial());
        }
    }

    public void handleRulesQuery(RulesQueryEvent rulesQueryEvent) {
        rulesQueryEvent.setRules(getRules());
    }

    public void handle(AccessRulesEvent accessRulesEvent) {
        IPAccessRule[] rules = accessRulesEvent.getRules();
        synchronized (this) {
            this.rules.clear();
            this.rules.addAll(Arrays.asList(rules));
        }
        new IPAccessRulesUpdatedEvent(context, getRules()).fire();
        accessRulesEvent.setHandled();
    }

    public void handleBlock(IPBlockEvent ipBlockEvent) {
        synchronized (this) {
            // Find rule with the same address mask.
            IPAccessRule rule = findRule(ipBlockEvent.getAddress());
            if (rule == null) {
                // No rule for this address yet - create a block rule.
                rule = new IPAccessRule(ipBlockEvent.getAddress(), ipBlockEvent.getReason(), false);
            } else if (rule.isAllowed()) {
                // Allow rule exists for this address - turn it into a
                // block rule and move it to the beginning of list.
                rules.remove(rule);
                rule.setAllowed(false);
                rule.setReason(ipBlockEvent.getReason());
            } else {
                // Rule is already blocking current IP.
                return;
            }
            rules.add(0, rule);
        }
        new IPAccessRulesUpdatedEvent(context, getRules()).fire();
        ipBlockEvent.setHandled();
    }

    public void handle(StringValueEvent stringValueEvent) {
        synchronized (this) {
            IPAccessRule rule = findRule(stringValueEvent.getValue());
            if (rule != null) {
                if (!rule.isAllowed()) {
                    rules.remove(rule);
                }
            }
        }
        new IPAccessRulesUpdatedEvent(context, getRules()).fire();
        stringValueEvent.setHandled();
    }

    private IPAccessRule findRule(String address) {
        for (Iterator i = rules.iterator(); i.hasNext();) {
            IPAccessRule rule = (IPAccessRule) i.next();
            if (rule.getAddressMask().equals(address)) {
                return rule;
            }
        }
        return null;
    }

    /**
     * @see AbstractDomainService#bindEvents()
     */
    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(LoginFailureEvent.class, this);
        context.bind(ConnectionPermissionRequest.class, this);
        context.bind(RulesQueryEvent.class, this);
        context.bind(AccessRulesEvent.class, this);
        context.bind(IPBlockEvent.class, this);
        context.bind(StringValueEvent.class, this);
    }

    /**
     * @see AbstractDomainService#unbindEvents()
     */
    @Override
    protected synchronized void unbindEvents() {
        context.unbind(LoginFailureEvent.class, this);
        context.unbind(ConnectionPermissionRequest.class, this);
        context.unbind(RulesQueryEvent.class, this);
        context.unbind(AccessRulesEvent.class, this);
        context.unbind(IPBlockEvent.class, this);
        context.unbind(StringValueEvent.class, this);
        super.unbindEvents();
    }

    /**
     * Returns <code>true</code> if connection with specified
     * address is allowed. Iterates through
     * access rules collection to find first rule that contains
     * specified address.
     *
     * @param connectionAddress address of connection to be
     * checked <code>String</code> - string representation of
     * IP address.
     *
     * @return <code>true</code> if connection is allowed.
     */
    private synchronized boolean isAllowed(String connectionAddress) {
        String remoteAddress = InetTools.getIP(connectionAddress);
        for (int i = 0, total = rules.size(); i < total; i++) {
            IPAccessRule rule = (IPAccessRule) rules.get(i);
            if (rule.matches(remoteAddress)) {
                // rule has been found.
                return rule.isAllowed();
            }
        }
        // apply default rule. deny access.
        return false;
    }

    // First step of decoding an encoded string constant.
    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x20;
        }
        return cs;
    }

    // XORs the characters with a repeating five-value key.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 32;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
