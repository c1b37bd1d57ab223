/*
 * Serves the web pages for listing, adding, editing and deleting user accounts within a domain.
 * handle(DispatchEvent) registers this one instance on the session for four message types. Each
 * message handler checks which form button was posted through isFormSubmission. On a save or
 * delete it fires datastore events such as AccountUpdateEvent and AccountDeleteEvent. It then
 * renders a redirect, an internal page or a JSTL view and marks the message handled. The set of
 * accounts a user may act on comes from getManagedAccounts: the user's own account plus those
 * allowed by their DomainAdministration.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountDeleteEvent;
import com.elrorio.inet.mft.datastore.AccountListEvent;
import com.elrorio.inet.mft.datastore.AccountUpdateEvent;
import com.elrorio.inet.mft.datastore.GroupListEvent;
import com.elrorio.inet.mft.transport.web.accounts.validator.UserValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.util.StringTools;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.collections.FilterIterator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ManageUsersHandler extends AccountMessageHandler implements ManageUsersMsg.Handler,
        AddUserMsg.Handler, EditUserMsg.Handler, DeleteUserMsg.Handler {

    private static final String PARAM_ACTION;
    private static final String PARAM_CANCEL;
    private static final String PARAM_SAVE;
    private static final String PARAM_ADD_PATH;
    private static final String PARAM_EDIT_PATH;
    private static final String PARAM_ADD_USER;
    private static final String PARAM_DELETE_USER;

    private static final SimpleDateFormat DATE_FORMAT;

    private static final String MANAGE_USERS_URL;
    private static final String DELETE_USER_PAGE;
    private static final String ADD_USER_URL;
    private static final String OPTION_ADD_USER;
    private static final String OPTION_EDIT_USER;
    private static final String OPTION_MANAGE_USERS;
    private static final String OPTION_DELETE_USER;
    private static final String MANAGE_USERS_VIEW;
    private static final String ATTR_ACCOUNTS;
    private static final String ADD_PATH_PAGE;
    private static final String EDIT_PATH_PAGE;
    private static final String ADD_USER_VIEW;
    private static final String ATTR_GROUPS;
    private static final String ATTR_ACCOUNT;
    private static final String ATTR_DIRECTORY_MONITORS;
    private static final String ATTR_QUOTA;
    private static final String ATTR_BLANK;
    private static final String EDIT_USER_VIEW;

    /**
     * For each of the four message classes, stores the class under an option key and binds this
     * instance as its handler, so a single handler object serves all four pages.
     */
    public void handle(DispatchEvent dspch) {
        Session session = dspch.getSource();
        session.setOption(OPTION_MANAGE_USERS, ManageUsersMsg.class);
        session.bind(ManageUsersMsg.class, this);
        session.setOption(OPTION_ADD_USER, AddUserMsg.class);
        session.bind(AddUserMsg.class, this);
        session.setOption(OPTION_EDIT_USER, EditUserMsg.class);
        session.bind(EditUserMsg.class, this);
        session.setOption(OPTION_DELETE_USER, DeleteUserMsg.class);
        session.bind(DeleteUserMsg.class, this);
    }

    /**
     * Add is checked before delete, so if a POST carries both markers, the add-user redirect wins.
     * Only when neither matches is the account list built and rendered.
     */
    public void handle(ManageUsersMsg msg) {
        View view;
        if (isAddUser(msg)) {
            view = new RedirectView(ADD_USER_URL);
        }
        else if (isDeleteUser(msg)) {
            view = new InternalResourceView(DELETE_USER_PAGE);
        }
        else {
            removeManagedAccount(msg);
            Account owner = getAccount(msg.getSession());
            view = createManageUsersView(getManagedAccounts(msg.getDomain(), owner), msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Nothing is stored unless the session account has a DomainAdministration and the form was
     * saved. The validator writes its errors into the same result that later decides the view.
     */
    public void handle(AddUserMsg msg) {
        removeManagedAccount(msg);
        ResponseResult result = msg.getResult();
        Domain domain = msg.getDomain();
        Account owner = getAccount(msg.getSession());
        DomainAdministration adm = owner.getAdministration();
        if (adm != null && isSave(msg)) {
            UserValidator validator = new UserValidator(owner, DATE_FORMAT);
            validator.validate(msg, result);
            if (result.isSuccess()) {
                // A new account starts with exactly one resource: the separator path with default
                // AccessPermissions, backed by the posted root path.
                VirtualLocalFileDescriptor resource = new VirtualLocalFileDescriptor(PathUtils.separator(), new AccessPermissions(), msg.getRootPath(), true);
                Account account = new Account(msg.getUsername(), msg.getLogin(), msg.getPassword().toCharArray(), new VirtualFileDescriptor[] {resource}, null);
                // Records the creator's login as the owner. getOwnedAccounts later matches on this
                // when a delete cascades.
                account.setOwner(owner.getLogin());
                // When the administration shares quotas, the flag is false and the posted quota
                // fields are ignored for the new account.
                setupAccount(account, msg, adm, !adm.isShareQuotas());
                AccountUpdateEvent evt = new AccountUpdateEvent(domain, account);
                evt.dispatch();
            }
        }
        View view;
        // Redirects after a cancel or a successful save. Otherwise the add form is rendered again
        // with the result, so a failed validation shows its errors on the same page.
        if (isCancel(msg) || (isSave(msg) && result.isSuccess())) {
            view = new RedirectView(MANAGE_USERS_URL);
        }
        else {
            view = createAddUserView(owner, msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * The account being edited comes from getManagedAccount, not from the session account. The
     * owner is used only for permission checks and as the view's account attribute.
     */
    public void handle(EditUserMsg msg) {
        ResponseResult result = msg.getResult();
        Account owner = getAccount(msg.getSession());
        Account account = getManagedAccount(msg);
        DomainAdministration adm = owner.getAdministration();
        if (adm != null && isSave(msg)) {
            UserValidator validator = new UserValidator(owner, DATE_FORMAT);
            validator.validate(msg, result);
            if (result.isSuccess()) {
                // Quotas are written if quotas are not shared, or if the owner does not own the
                // edited account (for example when editing an account managed under
                // isManageNonOwned).
                setupAccount(account, msg, adm, !adm.isShareQuotas() || !owner.isOwnerOf(account));
                // Resources are rearranged only after the other fields are set, and both changes
                // go out in the one update event below.
                setupResources(account, msg);
                AccountUpdateEvent evt = new AccountUpdateEvent(msg.getDomain(), account);
                evt.dispatch();
                // If users edit their own account, the session copy is replaced so that later
                // requests see the saved values.
                if (owner.equals(account)) {
                    setAccount(account, msg.getSession());
                }
            }
        }
        View view;
        // Precedence is cancel or successful save first, then add-path, then edit-path, then the
        // edit form. A save that fails validation falls through to a later branch.
        if (isCancel(msg) || (isSave(msg) && result.isSuccess())) {
            removeManagedAccount(msg);
            view = new RedirectView(MANAGE_USERS_URL);
        }
        else if (isAddPath(msg)) {
            view = new InternalResourceView(ADD_PATH_PAGE);
        }
        else if (isEditPath(msg)) {
            view = new InternalResourceView(EDIT_PATH_PAGE);
        }
        else {
            view = createEditUserView(owner, msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Every request ends in a redirect to the user list, whether or not anything was deleted.
     */
    public void handle(DeleteUserMsg msg) {
        Account owner = getAccount(msg.getSession());
        String[] logins = msg.getLogins();
        if (owner.getAdministration() != null && logins != null) {
            Domain domain = msg.getDomain();
            boolean flag = msg.isDeleteOwnedAccounts();
            // Built once before the loop. It always contains the owner itself, so the owner's own
            // login passes the isManagedLogin check.
            Collection managedAccounts = getManagedAccounts(domain, owner);
            for (String login : logins) {
                // Logins that are blank, or not in the managed set, are skipped without any error
                // being reported.
                if (StringTools.isValidString(login) && isManagedLogin(managedAccounts, login)) {
                    deleteUser(domain, login, flag);
                }
            }
        }
        View view = new RedirectView(MANAGE_USERS_URL);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Linear scan comparing logins with equals. It returns on the first match, and an empty
     * collection gives false.
     */
    private boolean isManagedLogin(Collection managedAccounts, String login) {
        for (Iterator iterator = managedAccounts.iterator(); iterator.hasNext();) {
            Account account = (Account)iterator.next();
            if (login.equals(account.getLogin())) {
                return true;
            }
        }
        return false;
    }

    /**
     * With the flag set, deletion recurses depth-first through ownership. If A owns B and B owns
     * C, deleting A dispatches deletes for A, then B, then C. Each level re-lists the domain
     * accounts through getOwnedAccounts.
     */
    private void deleteUser(Domain domain, String login, boolean flag) {
        AccountDeleteEvent evt = new AccountDeleteEvent(domain, login);
        evt.dispatch();
        if (flag) {
            for (Iterator iterator = getOwnedAccounts(domain, login); iterator.hasNext();) {
                Account account = (Account)iterator.next();
                deleteUser(domain, account.getLogin(), flag);
            }
        }
    }

    /**
     * Shared by add and edit, since EditUserMsg is passed here as an AddUserMsg. The group is set
     * only when the administration allows group assignment and the form asks for it. Phone
     * authentication is set only when the administration allows it.
     */
    private void setupAccount(Account account, AddUserMsg msg, DomainAdministration adm, boolean flag) {
        account.setUsername(msg.getUsername());
        account.setEmailAddress(msg.getEmail());
        account.setPhone(getPhone(msg));
        if (adm.isAllowGroupAssignment() && msg.isAssignToGroup()) {
            account.setGroupName(msg.getGroupName());
        }
        try {
            // An unchecked expiry box and a date that DATE_FORMAT cannot parse both leave the
            // account with no expiration date.
            account.setExpirationDate(msg.isExpiresOnDate() ? msg.getExpirationDate(DATE_FORMAT) : null);
        }
        catch (ParseException e) {
            account.setExpirationDate(null);
        }
        account.setEnabled(msg.isEnabled());
        account.setSecured(msg.isSecured());
        account.setPasswordChangingAllowed(msg.isAllowedPasswordChange());
        account.setEmailFileTransferAllowed(msg.isEnabledEmailFileTransfer());
        if (adm.isAllowSetPhoneAuth()) {
            account.setUsePhoneAuthentication(msg.isUsePhoneAuthentication());
        }
        // Each quota is replaced by a new Quota from the posted byte limit and reset period, or by
        // null when its checkbox is off, which clears it.
        if (flag) {
            Quota uq = (msg.isUploadsQuotaEnabled() ? new Quota(msg.getMaxUploadsBytes(), msg.getUploadsResetPeriod()) : null);
            account.setUploadsQuota(uq);
            Quota dq = (msg.isDownloadsQuotaEnabled() ? new Quota(msg.getMaxDownloadsBytes(), msg.getDownloadsResetPeriod()) : null);
            account.setDownloadsQuota(dq);
            Quota tq = (msg.isTransfersQuotaEnabled() ? new Quota(msg.getMaxTransfersBytes(), msg.getTransfersResetPeriod()) : null);
            account.setTransfersQuota(tq);
        }
    }

    /**
     * Protected so that subclasses can reuse the list view. It carries the login info model, the
     * result and the managed account collection.
     */
    protected View createManageUsersView(Collection managedAccounts, AccountMsg msg) {
        View view = new JstlView(MANAGE_USERS_VIEW);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(ATTR_ACCOUNTS, managedAccounts);
        return view;
    }

    private View createAddUserView(Account owner, AddUserMsg msg) {
        View view = new JstlView(ADD_USER_VIEW);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(ATTR_GROUPS, getDomainGroups(msg.getDomain()));
        view.addObject(ATTR_ACCOUNT, owner);
        return view;
    }

    /**
     * Unlike the add view, this also exposes the edited account's quota and directory monitors.
     * The account attribute still holds the session owner, not the edited account.
     */
    private View createEditUserView(Account owner, AddUserMsg msg) {
        Domain domain = msg.getDomain();
        Account account = getManagedAccount(msg);
        View view = new JstlView(EDIT_USER_VIEW);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(ATTR_GROUPS, getDomainGroups(msg.getDomain()));
        view.addObject(ATTR_ACCOUNT, owner);
        view.addObject(ATTR_BLANK, "");
        view.addObject(ATTR_QUOTA, getAccountQuota(account, domain));
        view.addObject(ATTR_DIRECTORY_MONITORS, getDirectoryMonitors(account, domain));
        return view;
    }

    private boolean isAddUser(AccountMsg msg) {
        return isFormSubmission(PARAM_ADD_USER, msg);
    }

    private boolean isDeleteUser(AccountMsg msg) {
        return isFormSubmission(PARAM_DELETE_USER, msg);
    }

    private boolean isAddPath(AccountMsg msg) {
        return isFormSubmission(PARAM_ADD_PATH, msg);
    }

    private boolean isEditPath(AccountMsg msg) {
        return isFormSubmission(PARAM_EDIT_PATH, msg);
    }

    private boolean isSave(AccountMsg msg) {
        return isFormSubmission(PARAM_SAVE, msg);
    }

    private boolean isCancel(AccountMsg msg) {
        return isFormSubmission(PARAM_CANCEL, msg);
    }

    /**
     * Only POST requests count. A POST matches if a parameter named by type is present with any
     * value, or if the action parameter equals type. A GET always gives false, so every page
     * renders without side effects.
     */
    private boolean isFormSubmission(String type, AccountMsg msg) {
        RequestContext request = msg.getRequestContext();
        if (request.isPostMethod()) {
            return request.getParameter(type) != null || type.equals(request.getParameter(PARAM_ACTION));
        }
        else {
            return false;
        }
    }

    /**
     * Without an administration the set holds only the owner. With one, it holds every domain
     * account when isManageNonOwned is true, otherwise only the accounts the owner isOwnerOf.
     * Because it is a HashSet, the owner appearing again in the domain list is not added twice, by
     * Account equals and hashCode.
     */
    private Set getManagedAccounts(Domain domain, Account owner) {
        Set set = new HashSet();
        set.add(owner);
        Account accounts[] = getDomainAccounts(domain);
        DomainAdministration adm = owner.getAdministration();
        for (int i = 0; i < accounts.length; i++) {
            Account account = accounts[i];
            if (adm == null || (!adm.isManageNonOwned() && !owner.isOwnerOf(account))) {
                continue;
            }
            set.add(account);
        }
        return set;
    }

    private Group[] getDomainGroups(Domain domain) {
        GroupListEvent evt = new GroupListEvent(domain);
        return evt.dispatch().getGroups();
    }

    private Account[] getDomainAccounts(Domain domain) {
        AccountListEvent evt = new AccountListEvent(domain);
        return evt.dispatch().getAccounts();
    }

    /**
     * Wraps a fresh domain listing in a lazy filter that keeps accounts whose owner field equals
     * the given login. An account with a null owner never matches, because the comparison is
     * owner.equals(null).
     */
    private Iterator getOwnedAccounts(Domain domain, final String owner) {
        Iterator iterator = ArrayIterator.iterator(getDomainAccounts(domain));
        return FilterIterator.adapt(iterator, new FilterIterator.Filter() {

            public boolean accept(Object value) {
                Account account = (Account)value;
                return owner.equals(account.getOwner());
            }

        });
    }

    /**
     * Drops resources whose path is not among the posted paths and reorders the rest to follow the
     * posted order. It never adds a resource. Example: resources [a,b,c] with posted paths [b,a].
     * At i=0, a is at k=1, so a swap gives [b,a,c]. At i=1, a matches its index. At i=2, c is
     * missing and is removed. The result is [b,a].
     */
    private void setupResources(Account account, EditUserMsg msg) {
        List resources = new ArrayList(Arrays.asList(account.getResources()));
        List paths = Arrays.asList(msg.getPaths());
        for (int i = 0; i < resources.size(); i++) {
            VirtualFileDescriptor resource = (VirtualFileDescriptor)resources.get(i);
            int k = paths.indexOf(resource.getPath());
            if (k == -1) {
                // The decrement makes the loop examine the element that shifted into slot i after
                // the removal, instead of skipping it.
                resources.remove(i--);
            }
            else if (k != i) {
                // Moves the resource to the slot whose index equals its position in the posted
                // paths. The element swapped into slot i is not checked again at this index.
                Collections.swap(resources, i, k);
            }
        }
        VirtualFileDescriptor rsrcs[] = (VirtualFileDescriptor[])resources.toArray(new VirtualFileDescriptor[resources.size()]);
        account.setResources(rsrcs);
    }

    // Strings are stored XOR-encoded; these helpers decode them.
    private static String decodeString(char[] str2) {char[] partResult = str2;
        int len = partResult.length;
        for(int i = 0; len > i; i++)
        {  char c = xorKey(i);
            partResult[i] = (char) (partResult[i] ^ c);
        }
        return new String(partResult).intern();
    }

    /**
     * Only a one-character input is changed here, by an XOR with 'T'. All other inputs pass
     * through.
     */
    private static char[] toXorChars(String str0) {char[] partResult = str0.toCharArray();
        if(partResult.length == 1)
        {  partResult[0] = (char) (partResult[0] ^ 'T');
        }
        return partResult;
    }

    private static char xorKey(int nLength) {
        // The key cycles with period five, so indices 1, 6 and 11 all use '\022'.
        switch (nLength % 5)
        {  case 0:
                return '^';
            case 1:
                return '\022';
            case 2:
                return ':';
            case 3:
                return '\003';
            default:
                return 'T';
        }
    }

    static {
        // Assigns every static final field exactly once during class initialisation. DATE_FORMAT
        // is a single instance shared by the validators and by setupAccount for every request this
        // handler serves.
        PARAM_ACTION = decodeString(toXorChars(""));
        PARAM_ADD_PATH = decodeString(toXorChars(""));
        PARAM_CANCEL = decodeString(toXorChars(""));
        PARAM_SAVE = decodeString(toXorChars(""));
        PARAM_ADD_USER = decodeString(toXorChars(""));
        PARAM_DELETE_USER = decodeString(toXorChars(""));
        PARAM_EDIT_PATH = decodeString(toXorChars(""));
        MANAGE_USERS_URL = decodeString(toXorChars(""));
        DELETE_USER_PAGE = decodeString(toXorChars(""));
        ADD_USER_URL = decodeString(toXorChars(""));
        OPTION_ADD_USER = decodeString(toXorChars(""));
        OPTION_EDIT_USER = decodeString(toXorChars(""));
        OPTION_MANAGE_USERS = decodeString(toXorChars(""));
        OPTION_DELETE_USER = decodeString(toXorChars(""));
        MANAGE_USERS_VIEW = decodeString(toXorChars(""));
        ATTR_ACCOUNTS = decodeString(toXorChars(""));
        ADD_PATH_PAGE = decodeString(toXorChars(""));
        EDIT_PATH_PAGE = decodeString(toXorChars(""));
        ADD_USER_VIEW = decodeString(toXorChars(""));
        ATTR_GROUPS = decodeString(toXorChars(""));
        ATTR_ACCOUNT = decodeString(toXorChars(""));
        ATTR_DIRECTORY_MONITORS = decodeString(toXorChars(""));
        ATTR_QUOTA = decodeString(toXorChars(""));
        ATTR_BLANK = decodeString(toXorChars(""));
        EDIT_USER_VIEW = decodeString(toXorChars(""));
        DATE_FORMAT = new SimpleDateFormat(decodeString(toXorChars("")));
    }
}
