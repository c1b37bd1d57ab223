/*
 * A named blueprint for creating Account objects. Each createAccount call builds a new Account
 * from the caller's login and password, then copies the template's settings onto it through
 * Account setters. One variant takes the username directly. The other passes the template's
 * username, email address and phone parts through a caller-supplied string function, falling back
 * when a value fails StringTools.isValidString. Every created account gets freshly constructed
 * quotas, but resources, bound keys and administration are the template's own references.
 * Templates compare by name, ignoring case.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Date;
import java.util.List;

public class AccountTemplate {

    /**
     * Read only by the createAccount that takes a filter, where it is passed through that filter;
     * the other createAccount ignores it.
     */
    private String username;
    /**
     * The template's identity for equals, hashCode and toString. Only setName null-checks it, and
     * the no-argument constructor leaves it null until set.
     */
    private String name;

    private Date expirationDate;
    private VirtualFileDescriptor[] resources;
    private String owner;
    private String groupName;
    private DomainAdministration administration;

    private String emailAddress;
    private Phone phone;
    private String[] bindedKeys;

    private Quota uploadsQuota;
    private Quota downloadsQuota;
    private Quota transfersQuota;

    private boolean secured;
    private boolean enabled;
    private boolean passwordChangingAllowed;
    private boolean emailFileTransferAllowed;
    private boolean usePhoneAuthentication;


    /**
     * Goes through setName so the null check applies. bindedKeys gets an empty array here, whereas
     * the no-argument constructor leaves it null.
     */
    public AccountTemplate(String name, VirtualFileDescriptor[] resources) {
        this.setName(name);
        this.setResources(resources);
        bindedKeys = new String[0];
    }

    public AccountTemplate() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Same rule as Account.isExpired: a null date means no expiry, and the date must lie strictly
     * before the current time.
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

    public Account createAccount(String username, String login, char[] password) {
        // Resources and the expiration date go through the Account constructor. Every other
        // setting is applied afterwards by setters, overriding that constructor's defaults, such
        // as enabled being true. The template's own username field is not used here.
        Account account = new Account(username, login, password, resources, expirationDate);
        account.setGroupName(groupName);
        account.setEmailAddress(emailAddress);
        account.setPhone(phone);
        account.setBindedKeys(bindedKeys);
        account.setOwner(owner);
        // Each account gets its own Quota object built from the template's, so the account and the
        // template never hold the same Quota; a null template quota stays null.
        account.setUploadsQuota(uploadsQuota != null ? new Quota(uploadsQuota) : null);
        account.setDownloadsQuota(downloadsQuota != null ? new Quota(downloadsQuota) : null);
        account.setTransfersQuota(transfersQuota != null ? new Quota(transfersQuota) : null);
        // Administration, phone, bound keys and resources are passed by reference, so every
        // account made by this method shares those objects with the template.
        account.setAdministration(administration);
        account.setSecured(secured);
        account.setEnabled(enabled);
        account.setPasswordChangingAllowed(passwordChangingAllowed);
        account.setEmailFileTransferAllowed(emailFileTransferAllowed);
        account.setUsePhoneAuthentication(usePhoneAuthentication);
        return account;
    }

    // The login also serves as the username when the template has no valid username pattern.
    public Account createAccount(String login, String password, UnaryFunction<String, String> filter) {
        // The password string must be non-null because toCharArray is called on it. With a
        // template username accepted by isValidString and a filter f, the new account's username
        // is f(username).
        Account account = new Account(filter(this.username, filter, login), login, password.toCharArray(), resources, expirationDate);
        account.setGroupName(groupName);
        // The fallback is the template's own email address, so an absent or rejected address is
        // copied through unchanged rather than filtered.
        account.setEmailAddress(filter(emailAddress, filter, emailAddress));
        // Each phone part is filtered on its own and falls back to itself, so one rejected part
        // does not stop the others from being filtered. A null template phone gives a null account
        // phone; otherwise a new Phone is built, so the template's Phone is not shared here.
        account.setPhone(phone != null ? new Phone(filter(phone.getCode(), filter, phone.getCode()), filter(phone.getNumber(), filter, phone.getNumber()), filter(phone.getExtension(), filter, phone.getExtension())) : null);
        account.setBindedKeys(bindedKeys);
        account.setOwner(owner);
        account.setUploadsQuota(uploadsQuota != null ? new Quota(uploadsQuota) : null);
        account.setDownloadsQuota(downloadsQuota != null ? new Quota(downloadsQuota) : null);
        account.setTransfersQuota(transfersQuota != null ? new Quota(transfersQuota) : null);
        account.setAdministration(administration);
        account.setSecured(secured);
        account.setEnabled(enabled);
        account.setPasswordChangingAllowed(passwordChangingAllowed);
        account.setEmailFileTransferAllowed(emailFileTransferAllowed);
        account.setUsePhoneAuthentication(usePhoneAuthentication);
        return account;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !getClass().equals(o.getClass())) {
            return false;
        } else {
            // Names are compared ignoring case, so two templates whose names differ only in letter
            // case are equal. This template's name must be non-null.
            return name.equalsIgnoreCase(((AccountTemplate) o).name);
        }
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Calls the filter only for a value that StringTools.isValidString accepts; otherwise it
     * returns defaultValue without invoking the filter.
     */
    private String filter(String value, UnaryFunction<String, String> filter, String defaultValue) {
        return StringTools.isValidString(value) ? filter.evaluate(value) : defaultValue;
    }

    /**
     * Builds a new array in the original order. Each VirtualLocalFileDescriptor is replaced by a
     * new one with the same path, permissions, secured and denied flags and create setting, but
     * with its real path passed through the filter. Descriptors of any other type are kept as the
     * same objects. The resources field must be non-null.
     */
    private VirtualFileDescriptor[] filterResources(UnaryFunction<String, String> filter) {
        List dest = CollectionTools.newLinkedList();
        VirtualFileDescriptor[] descriptors = resources;
        for (int i = 0, length = descriptors.length; i < length; i++) {
            VirtualFileDescriptor resource = descriptors[i];
            if (resource instanceof VirtualLocalFileDescriptor) {
                VirtualLocalFileDescriptor descriptor = (VirtualLocalFileDescriptor) resource;
                resource = new VirtualLocalFileDescriptor(descriptor.getPath(), descriptor.getAccessPermissions(), descriptor.isSecured(), descriptor.isDenied(), filter.evaluate(descriptor.getRealPath()), descriptor.getCreateIfNotExists());
            }
            dest.add(resource);
        }
        return (VirtualFileDescriptor[]) dest.toArray(new VirtualFileDescriptor[dest.size()]);
    }


}
