/*
 * Enforces license limits on the server. It holds a license and a ServiceCatalogType policy, and
 * it answers permission, count and access requests dispatched through the event context. It denies
 * a request with an exception when the policy forbids it or a limit is exceeded. The constructor
 * resolves the license and the policy through dispatched requests, and only then binds itself to
 * the context. Each dispatched session is made to answer GetLicenseMsg with a LicenseMsg that
 * describes the license, the policy and the host's IPv4 addresses. Domains passed in
 * ServiceMessageEvent are bound so that user connects and disconnects keep a running connection
 * count for checkAccess.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionLimitException;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.LoginFailureEvent;
import com.elrorio.inet.LoginFailureHandler;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg;
import com.elrorio.inet.mft.management.messages.LicenseMsg;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.web.common.EmailFileAllowedRequest;
import com.elrorio.inet.mft.transport.web.common.GetAppletLicenseKeyRequest;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;

public class LicenseManager extends AbstractManagerHandler implements ClassPermissionRequestHandler, MessageHandler3, GetLicenseMsg.Handler,
        DescriptorRequestHandler, ServiceAccessHandler, CountPermissionHandler, ServiceEventHandler4, LoginFailureHandler,
        UserConnectEvent.Handler, UserDisconnectEvent.Handler, ConfigChangeHandler,
        UiSelectionRequest.Handler, EmailFileAllowedRequest.Handler, LogEventHandler, GetAppletLicenseKeyRequest.Handler {

    /**
     * Registered on each session in handle(DispatchEvent), next to the GetLicenseMsg binding.
     */
    private static final ManagerMsgAssembler[] assemblers = {
            new GetLicenseMsg.Assembler(),
            new LicenseMsg.Assembler()
    };

    private final License license;
    private final ServiceCatalogType policy;
    private final String licenseKey;
    /**
     * Number of connected users across all bound domains. It is raised on UserConnectEvent,
     * lowered on UserDisconnectEvent and read by checkAccess. Every access to it happens in a
     * method synchronized on this object.
     */
    private long connectionCount;

    public LicenseManager(EventContext context, License license, ServiceCatalogType policy, String licenseKey) {
        super(context);
        int loopCounter = ServerCounters.loopCounter;
        // The license passed in goes into a LicenseRequest, and the dispatched result replaces it.
        // The policy is then checked against that resolved license, so this line must come first.
        this.license = new LicenseRequest(this.context, license).dispatch().getLicense();
        this.policy = new LicenseCheckEvent(this.context, this.license, policy).dispatch().getResult();
        this.licenseKey = licenseKey;
        // Handlers are bound last, so no event reaches this object before license and policy are
        // assigned.
        registerHandlers();
        if (Event.counter != 0) {
            loopCounter++;
            ServerCounters.loopCounter = loopCounter;
        }
    }

    @Override
    public void handleClassPermissionRequest(ClassPermissionRequest context) {
        // A class the policy disallows is denied. An allowed class leaves the request unchanged.
        if (!policy.isClassAllowed(context.getPermissionClass())) {
            context.setDenied(new PermissionException(messages[4]));
        }
    }

    @Override
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        // After this binding, the session answers GetLicenseMsg with this object.
        session.bind(GetLicenseMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    @Override
    public void handle(GetLicenseMsg message) {
        // Network interfaces are gathered when the reply is built, so each reply reflects the
        // host's interfaces at that moment.
        new LicenseMsg(message.getSession(), message.getId(),
                license,
                policy.getServiceTypes(),
                policy.isConfigChangeAllowed(),
                policy.getOptions(),
                getNetworkInterfaces()).send();
        message.setHandled();
    }

    @Override
    public synchronized void handleRequest(DescriptorRequestEvent context) {
        // The descriptor count is the length of listAll(). The limit test also takes the
        // expiration date and the remaining time, and the same pair gives the effective limit
        // quoted in the denial. That text is the license type, a fixed string, the limit, then
        // another fixed string.
        int len = listAll().length;
        Date expiry = license.getExpirationDate();
        long rTime = getRemainingTime();
        if (policy.getDescriptorLimit().isExceeded(len, expiry, rTime)) {
            context.setDenied(new PermissionException(license.getType() + messages[3] +
                    policy.getDescriptorLimit().getEffectiveLimit(expiry, rTime) + messages[2]));
        }
    }

    @Override
    public synchronized void checkDeviceLimit(CountPermissionRequest context) {
        // Follows the same pattern as handleRequest, but the count comes from the request itself
        // rather than from listAll().
        int devices = context.getCount();
        Date expiry = license.getExpirationDate();
        long rTime = getRemainingTime();
        if (policy.getDeviceLimit().isExceeded(devices, expiry, rTime)) {
            context.setDenied(new PermissionException(
                    license.getType() + messages[3] +
                            policy.getDeviceLimit().getEffectiveLimit(expiry, rTime) +
                            messages[7]
            ));
        }
    }

    @Override
    public synchronized void checkAccess(LoginFailureEvent event) {
        // Only logins flagged as new connections are checked, against connectionCount as tracked
        // so far. Other login events pass unchanged.
        if (event.isNewConnection() &&
                policy.getConnectionLimit().isExceeded(connectionCount, license.getExpirationDate(), getRemainingTime())) {
            event.setDenied(new ConnectionLimitException());
        }
    }

    @Override
    public void handleAccessRequest(ServiceAccessRequest context) {
        // Allowed service types are matched by the descriptor's exact runtime class. A subclass of
        // an allowed type is denied unless that subclass is listed itself.
        if (!Arrays.asList(policy.getServiceTypes()).contains(context.getServiceDescriptor().getClass())) {
            context.setDenied(new PermissionException(context.getServiceDescriptor() + messages[5]));
        }
    }

    @Override
    public void onConfigChange(ConfigChangeEvent context) {
        if (!policy.isConfigChangeAllowed()) {
            context.setDenied(new PermissionException(messages[6]));
        }
    }

    @Override
    public synchronized void handle(ServiceMessageEvent context) {
        // The event carries a Domain. Binding its login and connection events here is what feeds
        // connectionCount and checkAccess. A domain that never passes through this handler is
        // neither counted nor limited.
        Domain domain = context.getMessage();
        domain.bind(LoginFailureEvent.class, this);
        domain.bind(UserConnectEvent.class, this);
        domain.bind(UserDisconnectEvent.class, this);
    }

    @Override
    public synchronized void handle(UserConnectEvent context) {
        connectionCount++;
    }

    @Override
    public synchronized void handle(UserDisconnectEvent context) {
        // There is no floor, so the count follows connect and disconnect events exactly as they
        // arrive.
        connectionCount--;
    }

    @Override
    public void handle(UiSelectionRequest context) {
        if (!policy.isUiSelectionAllowed()) {
            context.setDenied(new PermissionException(messages[1]));
        }
    }

    @Override
    public void handle(EmailFileAllowedRequest context) {
        if (!policy.isEmailFileAllowed()) {
            context.setDenied(new PermissionException(messages[4]));
        }
    }

    @Override
    public void handleLog(LicenseEvent event) {
        // Fills in the resolved license on log events that carry this request.
        event.setLicense(license);
    }

    @Override
    public void handle(GetAppletLicenseKeyRequest context) {
        // The key is handed out only when the license has no expiration date and the policy does
        // not restrict applet keys. Otherwise the request is left without a key.
        if (license.getExpirationDate() == null && !policy.isAppletKeyRestricted()) {
            context.setLicenseKey(licenseKey);
        }
    }

    private void registerHandlers() {
        context.bind(ClassPermissionRequest.class, this);
        context.bind(DescriptorRequestEvent.class, this);
        context.bind(CountPermissionRequest.class, this);
        context.bind(DispatchEvent.class, this);
        context.bind(ServiceMessageEvent.class, this);
        context.bind(ServiceAccessRequest.class, this);
        context.bind(ConfigChangeEvent.class, this);
        context.bind(LicenseEvent.class, this);
        context.bind(EmailFileAllowedRequest.class, this);
        context.bind(GetAppletLicenseKeyRequest.class, this);
        // This one request type is bound on the front controller's shared context, not on this
        // handler's own context.
        FrontController.EVENT_CONTEXT.bind(UiSelectionRequest.class, this);
    }

    private long getRemainingTime() {
        // Remaining time is requested afresh on every limit check rather than cached.
        return new RemainingTimeRequest(context).dispatch().getRemainingTime();
    }

    // Collects the IPv4 addresses of each network interface.
    private NetworkInterfaceInfo[] getNetworkInterfaces() {
        int loopCounter = ServerCounters.loopCounter;
        List<NetworkInterfaceInfo> interfaces = new ArrayList<NetworkInterfaceInfo>();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements();) {
                NetworkInterface netInterface = en.nextElement();
                // Every interface is listed, even one with no IPv4 address, which gets an empty
                // address array. IPv6 addresses are skipped.
                List<String> ips = new ArrayList<String>();
                for (Enumeration<InetAddress> inetAddresses = netInterface.getInetAddresses();
                     inetAddresses.hasMoreElements();) {
                    InetAddress addr = inetAddresses.nextElement();
                    if (addr instanceof Inet4Address) {
                        ips.add(addr.getHostAddress());
                    }
                    if (loopCounter != 0) {
                        break;
                    }
                }
                interfaces.add(new NetworkInterfaceInfo(netInterface.getName(),
                        netInterface.getDisplayName(), ips.toArray(new String[ips.size()])));
                if (loopCounter != 0) {
                    break;
                }
            }
        } catch (SocketException e) {
            // On SocketException the failure is logged, and the interfaces gathered before it are
            // still returned, possibly none.
            logger.log(Level.WARNING, messages[0], e);
        }
        return interfaces.toArray(new NetworkInterfaceInfo[interfaces.size()]);

    }

    /**
     * Log and denial text, built once at class load through toXorChars and decodeString.
     */
    private static final String[] messages = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    /**
     * A one-character string gets one extra XOR before decoding. Other strings pass through
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '>';
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, so index 5 reuses the index-0
     * key. Returns the interned string.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = '$';
                    break;
                case 1:
                    xor = '^';
                    break;
                case 2:
                    xor = 'y';
                    break;
                case 3:
                    xor = 'x';
                    break;
                default:
                    xor = '>';
                    break;
            }
            chars[i] = (char) (chars[i] ^ xor);
        }
        return new String(chars).intern();
    }
}
