/*
 * A user account record: a username and login, a Password object to which every password accessor
 * delegates, and contact data. It also records an owner given as another account's login, an
 * optional expiry, three optional quotas, resource descriptors, optional administration settings,
 * several flags and a free-form option map. equals, hashCode and toString use the login alone, so
 * two Account objects with different usernames but the same login compare equal. All public
 * constructors funnel into one private constructor that stores every argument as given.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Account {

    private String username;
    private String login;
    private Password password;
    private String groupName;
    private String emailAddress;
    private Phone phone;
    private String[] bindedKeys;
    private String owner;
    private Date expirationDate;
    private Quota uploadsQuota;
    private Quota downloadsQuota;
    private Quota transfersQuota;
    private VirtualFileDescriptor[] resources;
    private DomainAdministration administration;
    private boolean secured;
    private boolean enabled;
    private boolean passwordChangingAllowed;
    private boolean emailFileTransferAllowed;
    private boolean usePhoneAuthentication;
    private Map options;


    /**
     * Stores each reference directly with no copying or null checks; any copying is done by the
     * public constructors before calling this one.
     */
    private Account(
        String username, String login, Password password,
        String groupName, String emailAddress, Phone phone, String[] bindedKeys,
        String owner, Date expirationDate, Quota uploadsQuota, Quota downloadsQuota, Quota transfersQuota,
        VirtualFileDescriptor[] resources,
        DomainAdministration administration,
        boolean secured, boolean enabled,
        boolean passwordChangingAllowed,
        boolean emailFileTransferAllowed,
        boolean usePhoneAuthentication,
        Map options
    ) {
         this.username = username;
         this.login = login;
         this.password = password;
         this.groupName = groupName;
         this.emailAddress = emailAddress;
         this.phone = phone;
         this.bindedKeys = bindedKeys;
         this.owner = owner;
         this.expirationDate = expirationDate;
         this.uploadsQuota = uploadsQuota;
         this.downloadsQuota = downloadsQuota;
         this.transfersQuota = transfersQuota;
         this.resources = resources;
         this.administration = administration;
         this.secured = secured;
         this.enabled = enabled;
         this.passwordChangingAllowed = passwordChangingAllowed;
         this.emailFileTransferAllowed = emailFileTransferAllowed;
         this.usePhoneAuthentication = usePhoneAuthentication;
         this.options = options;
     }


    /**
     * Builds a minimal account: no group, contact data, owner or quotas, an empty bound-key array,
     * and no administration. It is enabled but not secured, with password changing, email transfer
     * and phone authentication all off, and a fresh HashMap for options.
     */
    public Account(String username, String login, char[] password, VirtualFileDescriptor[] resources, Date expirationDate) {
         this(
             username, login, new Password(password),
             null, null, null, new String[0],
             null, expirationDate, null, null, null,
             resources,
             null,
             false, true,
             false, false, false, new HashMap()
         );
    }

    /**
     * Starts from an empty char password so that a Password object exists, then overwrites its
     * hash. The order matters because setPasswordHash delegates to that object and would fail if
     * it were null.
     */
    public Account(String username, String login, byte[] passwordHash, VirtualFileDescriptor[] resources, Date expirationDate) {
        this(username, login, new char[0], resources, expirationDate);
        this.setPasswordHash(passwordHash);
    }

    /**
     * A new Password and new Quota and DomainAdministration objects are built from the source's,
     * with null quotas and administration staying null. Phone, bindedKeys, resources and options
     * are the very same objects as in the source, so changing those arrays or the map through
     * either account is seen by both. The source must be non-null.
     */
    public Account(Account account) {
        this(
            account.username, account.login, new Password(account.password),
            account.groupName, account.emailAddress, account.phone, account.bindedKeys,
            account.owner, account.expirationDate,
            (account.uploadsQuota != null ? new Quota(account.uploadsQuota) : null),
            (account.downloadsQuota != null ? new Quota(account.downloadsQuota) : null),
            (account.transfersQuota != null ? new Quota(account.transfersQuota) : null),
            account.resources,
            (account.administration != null ? new DomainAdministration(account.administration) : null),
            account.secured, account.enabled,
            account.passwordChangingAllowed, account.emailFileTransferAllowed, account.usePhoneAuthentication, account.options
        );
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        // Only the username is null-checked, via Assert.notNull; the other setters in this class
        // accept null.
        Assert.notNull(username);
        this.username = username;
    }

    public String getLogin() {
        return login;
    }

    /**
     * The password accessors all delegate to the Password field, which every constructor here
     * fills with a new Password.
     */
    public byte[] getPasswordHash() {
        return password.getHash();
    }

    public void setPasswordHash(byte[] passwordHash) {
        password.setHash(passwordHash);
    }

    public void setPassword(char[] password) {
        this.password.setPassword(password);
    }

    public Date getPasswordDate() {
        return password.getCreationDate();
    }

    public void setPasswordDate(Date passwordDate) {
        password.setCreationDate(passwordDate);
    }

    public List getPasswordHistory() {
        return password.getHistory();
    }

    public void setPasswordHistory(List passwordHistory) {
        password.setHistory(passwordHistory);
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public Phone getPhone() {
        return phone;
    }

    public void setPhone(Phone phone) {
        this.phone = phone;
    }

    public String[] getBindedKeys() {
        return bindedKeys;
    }

    public void setBindedKeys(String[] bindedKeys) {
        this.bindedKeys = bindedKeys;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Compares this account's login with the other account's owner, so an account with no owner
     * set yields false. The argument itself must be non-null.
     */
    public boolean isOwnerOf(Account account) {
        return login.equals(account.getOwner());
    }

    /**
     * The parameter is the receiver of equals, so a null login throws NullPointerException, while
     * a null owner field just gives false.
     */
    public boolean isOwnedBy(String login) {
        return login.equals(owner);
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * A null expiration date means the account never expires. The comparison is strict: with a
     * date of 1000 ms since the epoch, the account is expired once the clock reads 1001 ms, not at
     * exactly 1000.
     */
    public boolean isExpired() {
        return (expirationDate != null && expirationDate.getTime() < System.currentTimeMillis());
    }

    public Quota getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(Quota uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public Quota getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(Quota downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public Quota getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(Quota transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    public VirtualFileDescriptor[] getResources() {
        return resources;
    }

    public void setResources(VirtualFileDescriptor[] resources) {
        this.resources = resources;
    }

    public DomainAdministration getAdministration() {
        return administration;
    }

    public void setAdministration(DomainAdministration administration) {
        this.administration = administration;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getPasswordChangingAllowed() {
        return passwordChangingAllowed;
    }

    public void setPasswordChangingAllowed(boolean passwordChangingAllowed) {
        this.passwordChangingAllowed = passwordChangingAllowed;
    }

    public boolean isEmailFileTransferAllowed() {
        return emailFileTransferAllowed;
    }

    public void setEmailFileTransferAllowed(boolean emailFileTransferAllowed) {
        this.emailFileTransferAllowed = emailFileTransferAllowed;
    }

    public boolean isUsePhoneAuthentication() {
        return usePhoneAuthentication;
    }

    public void setUsePhoneAuthentication(boolean usePhoneAuthentication) {
        this.usePhoneAuthentication = usePhoneAuthentication;
    }

    public Map getOptions() {
        return options;
    }

    public void setOptions(Map options) {
        this.options = options;
    }

    /**
     * Returns the Password field itself, so changes made through it affect this account directly.
     */
    public Password password() {
         return password;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;
        // Compares exact classes; since the class is final this matches an instanceof test apart
        // from null, which is handled first. Equality then depends only on the login, which must
        // be non-null on this object.
        if(o == null || !getClass().equals(o.getClass()))
            return false;
        else
            return login.equals(((Account) o).login);
    }

    @Override
    public int hashCode() {
        // Agrees with equals because both use only the login.
        return login.hashCode();
    }

    @Override
    public String toString() {
        return login;
    }


}
