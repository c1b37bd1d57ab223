/*
 * Serves the add and edit forms for an account's virtual paths. handle(DispatchEvent) binds this
 * object to the session for both message types. Each message handler then merges the posted path
 * order into the managed account's descriptor list and, on save, validates the submitted path and
 * applies it. It writes the list back to the account and either redirects or renders the form
 * again with the validation result. Field names, view names, model attribute names and option keys
 * are decoded once in the static block and shared by every instance.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.resources.GetResourcesRequest;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.mft.transport.web.accounts.validator.VirtualPathValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ManageVirtualPathsHandler extends AccountMessageHandler implements AddVirtualPathMsg.Handler,
        EditVirtualPathMsg.Handler {

    private static final String PARAM_SAVE;
    private static final String PARAM_CANCEL;
    /**
     * Decoded constants indexed by position: slots 0 and 1 are session option keys, 6 and 8 are
     * view names, and the fields below read the rest.
     */
    private static final String[] strings;

    static {
        String[] ss = new String[10];
        PARAM_SAVE = decode(toChars(""));
        PARAM_CANCEL = decode(toChars(""));
        ss[0] = decode(toChars(""));
        ss[1] = decode(toChars(""));
        ss[2] = decode(toChars(""));
        ss[3] = decode(toChars(""));
        ss[4] = decode(toChars(""));
        ss[5] = decode(toChars(""));
        ss[6] = decode(toChars(""));
        ss[7] = decode(toChars(""));
        ss[8] = decode(toChars(""));
        ss[9] = decode(toChars(""));
        strings = ss;
    }

    private static final String REDIRECT_URL = strings[2];
    private static final String ATTR_RESOURCES = strings[3];
    private static final String ATTR_ALLOW_RESOURCE_MAPPING = strings[4];
    private static final String ATTR_PERMISSIONS = strings[5];
    private static final String ATTR_ACTUAL_DESCRIPTOR = strings[7];
    private static final String ATTR_VISUAL_RESTRICT_DIR = strings[9];

    /**
     * Registers both message classes under their option keys and binds this handler, so that later
     * add and edit messages on the same session reach the matching handle overload.
     */
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.setOption(strings[0], AddVirtualPathMsg.class);
        session.bind(AddVirtualPathMsg.class, this);
        session.setOption(strings[1], EditVirtualPathMsg.class);
        session.bind(EditVirtualPathMsg.class, this);
    }

    /**
     * A GET only renders the form, because isSave and isCancel both need a POST. On save, the
     * validator gets the account's descriptor array as it was before the merge, plus the session
     * administrator's restrict dir and mapping permission. Only a successful result appends the
     * new descriptor.
     */
    public void handle(AddVirtualPathMsg addVirtualPathMsg) {
        int guard = AccountMsg.iterationGuard;
        ResponseResult result = addVirtualPathMsg.getResult();
        Account actualAccount = getManagedAccount(addVirtualPathMsg);
        List resources = mergeResources(addVirtualPathMsg.getActualPaths(), actualAccount.getResources());
        View view;
        if (isSave(addVirtualPathMsg)) {
            VirtualPathValidator validator = new VirtualPathValidator(actualAccount.getLogin(),
                    actualAccount.getResources(), getRestrictDir(addVirtualPathMsg),
                    isAllowProxyMapping(addVirtualPathMsg));
            validator.validate((WebMsg) addVirtualPathMsg, result);
            if (result.isSuccess()) {
                resources.add(getDescriptor(addVirtualPathMsg));
            }
        }
        // The list is written back on every request, so removals and reordering carried by the
        // posted path list persist even when the save fails or was not requested.
        actualAccount.setResources((VirtualFileDescriptor[]) resources.toArray(new VirtualFileDescriptor[resources
                .size()]));
        // A cancel, or a save that passed validation, leaves by redirect unless the iteration
        // guard is set. Anything else renders the form again so the result's errors can be shown.
        if (isCancel(addVirtualPathMsg)
                || (isSave(addVirtualPathMsg) && result.isSuccess())) {
            view = new RedirectView(REDIRECT_URL);
            if (guard != 0) {
                view = createAddView(getAccount(addVirtualPathMsg.getSession()).getAdministration(), addVirtualPathMsg);
            }
        } else {
            view = createAddView(getAccount(addVirtualPathMsg.getSession()).getAdministration(), addVirtualPathMsg);
        }
        view.render(addVirtualPathMsg.getRequest(), addVirtualPathMsg.getResponse());
        addVirtualPathMsg.setHandled();
        if (Event.flowGuard != 0) {
            guard++;
            AccountMsg.iterationGuard = guard;
        }
    }

    /**
     * Works like the add handler, but replaces the descriptor whose path equals the message's path
     * instead of appending one. If that path is missing from the merged list, a successful save
     * changes nothing beyond the merge. The edit message goes to the AddVirtualPathMsg-typed
     * helpers because it is assignable to that type.
     */
    public void handle(EditVirtualPathMsg editVirtualPathMsg) {
        int guard = AccountMsg.iterationGuard;
        ResponseResult result = editVirtualPathMsg.getResult();
        Account actualAccount = getManagedAccount(editVirtualPathMsg);
        List resources = mergeResources(editVirtualPathMsg.getActualPaths(), actualAccount.getResources());
        int idx = indexOfPath(editVirtualPathMsg.getPath(), resources);
        View view;
        if (isSave(editVirtualPathMsg)) {
            VirtualPathValidator validator = new VirtualPathValidator(actualAccount.getLogin(),
                    actualAccount.getResources(), getRestrictDir(editVirtualPathMsg),
                    isAllowProxyMapping(editVirtualPathMsg));
            validator.validate((WebMsg) editVirtualPathMsg, result);
            if (result.isSuccess() && idx != -1) {
                resources.set(idx, getDescriptor(editVirtualPathMsg));
            }
        }
        actualAccount.setResources((VirtualFileDescriptor[]) resources.toArray(new VirtualFileDescriptor[resources
                .size()]));
        if (isCancel(editVirtualPathMsg)
                || (isSave(editVirtualPathMsg) && result.isSuccess())) {
            view = new RedirectView(REDIRECT_URL);
            if (guard != 0) {
                int counter = Event.flowGuard;
                Event.flowGuard = ++counter;
                view = createEditView((idx != -1 ? (VirtualFileDescriptor) resources.get(idx) : null), getAccount(
                        editVirtualPathMsg.getSession()).getAdministration(), editVirtualPathMsg);
            }
        } else {
            view = createEditView((idx != -1 ? (VirtualFileDescriptor) resources.get(idx) : null), getAccount(
                    editVirtualPathMsg.getSession()).getAdministration(), editVirtualPathMsg);
        }

        view.render(editVirtualPathMsg.getRequest(), editVirtualPathMsg.getResponse());
        editVirtualPathMsg.setHandled();
    }

    /**
     * The add form starts from default permissions and also exposes the session administrator's
     * restrict dir, or null when there is no administration.
     */
    private View createAddView(DomainAdministration admin, AddVirtualPathMsg msg) {
        return createView(strings[8], new AccessPermissions(), admin, msg).addObject(ATTR_VISUAL_RESTRICT_DIR,
                admin != null ? admin.getRestrictDir() : null);
    }

    private View createEditView(VirtualFileDescriptor actualDesc, DomainAdministration admin, EditVirtualPathMsg msg) {
        return createView(strings[6], actualDesc.getAccessPermissions(), admin, msg).addObject(
                ATTR_ACTUAL_DESCRIPTOR, actualDesc);
    }

    /**
     * Model shared by both forms: login info, the response result, whether resource mapping is
     * offered (false when the session account has no administration), the domain's resource
     * descriptors to choose from, and the permissions to pre-fill.
     */
    private View createView(String name, AccessPermissions perms, DomainAdministration admin, AccountMsg
            addVirtualPathMsg) {
        View view = new JstlView(name);
        view.addModel(createLoginInfoModel(addVirtualPathMsg));
        view.addObject(addVirtualPathMsg.getResult());
        view.addObject(ATTR_ALLOW_RESOURCE_MAPPING,
                admin != null ? admin.isAllowResourceMapping() : Boolean.FALSE);
        view.addObject(ATTR_RESOURCES, getResources(addVirtualPathMsg.getDomain()));
        view.addObject(ATTR_PERMISSIONS, perms);
        return view;
    }

    /**
     * With the iteration guard at zero, scans from the front and returns the index of the first
     * descriptor whose path equals path exactly, or -1, including for an empty list.
     */
    private int indexOfPath(String path, List resources) {
        int guard = AccountMsg.iterationGuard;
        int idx = 0;
        while (idx < resources.size()) {
            VirtualFileDescriptor descriptor = (VirtualFileDescriptor) resources.get(idx);
            if (!descriptor.getPath().equals(path)) {
                ++idx;
                if (guard != 0) {
                    break;
                }
                continue;
            }
            return idx;
        }
        return -1;
    }

    /**
     * Taken from the session's account, which does the managing, not from the managed account;
     * null when that account has no administration.
     */
    private String getRestrictDir(AddVirtualPathMsg msg) {
        Account account = getAccount(msg.getSession());
        return account.getAdministration() != null ?
                account.getAdministration().getRestrictDir() : null;
    }

    private boolean isAllowProxyMapping(AddVirtualPathMsg msg) {
        Account account = getAccount(msg.getSession());
        return account.getAdministration() != null && account.getAdministration().isAllowResourceMapping();
    }

    private ResourceDescriptor[] getResources(Domain domain) {
        return new GetResourcesRequest(domain).fire().getDescriptors();
    }

    /**
     * Both buttons count only on POST; a GET that carries the same parameter just displays the
     * form.
     */
    private boolean isCancel(AccountMsg msg) {
        RequestContext context = msg.getRequestContext();
        return context.isPostMethod() && context.getParameter(PARAM_CANCEL) != null;
    }

    private boolean isSave(AccountMsg msg) {
        RequestContext context = msg.getRequestContext();
        return context.isPostMethod() && context.getParameter(PARAM_SAVE) != null;
    }

    /**
     * Copies the account's descriptors into a mutable list. When the form posted a path list, it
     * drops descriptors whose path is absent from that list and swaps the rest toward their
     * position in it; with no posted list, the copy is returned unchanged. Example with the guard
     * at zero: for descriptors /a,/b,/c and posted /b,/c, /a is removed at index 0, /b is then
     * checked at index 0, and /b and /c already match, giving /b,/c. For /a,/b with posted /b,/a,
     * /a is swapped to index 1, giving /b,/a.
     */
    private List mergeResources(String[] actualPaths, VirtualFileDescriptor[] resources) {
        int guard = AccountMsg.iterationGuard;
        List descs = new ArrayList(Arrays.asList(resources));
        if (actualPaths == null) {
            return descs;
        }
        List paths = Arrays.asList(actualPaths);
        int idx = 0;
        while (idx < descs.size()) {
            VirtualFileDescriptor desc = (VirtualFileDescriptor) descs.get(idx);
            int idxInActual = paths.indexOf(desc.getPath());
            if (idxInActual == -1) {
                // The post-decrement and the increment below leave idx unchanged, so the element
                // that shifted into this slot is examined next.
                descs.remove(idx--);
                if (guard == 0) {
                    ++idx;
                    continue;
                }
            }
            if (idxInActual != idx) {
                Collections.swap(descs, idx, idxInActual);
            }
            ++idx;
            if (guard != 0) {
                break;
            }
        }
        return descs;
    }

    /**
     * The submitted path is resolved against the empty root; if it resolves to the root itself, a
     * separator is appended so the root is stored as a separator rather than empty. The nine
     * permission flags are copied one to one. A real-path submission gives a local descriptor
     * bound to a file-system path, with its create-if-missing, secured and denied flags; otherwise
     * the result is a remote descriptor named after the chosen resource.
     */
    private VirtualFileDescriptor getDescriptor(AddVirtualPathMsg msg) {
        String resolvedPath = PathUtils.resolve(PathUtils.empty(), msg.getPath());
        if (resolvedPath.equals(PathUtils.empty())) {
            resolvedPath += PathUtils.separator();
        }
        AccessPermissions ap = new AccessPermissions();
        ap.setFileDownloadingAllowed(msg.isFileDownloadingAllowed());
        ap.setFileUploadingAllowed(msg.isFileUploadingAllowed());
        ap.setFileAppendingAllowed(msg.isFileAppendingAllowed());
        ap.setDirectoryMakingAllowed(msg.isDirectoryMakingAllowed());
        ap.setDirectoryDeletionAllowed(msg.isDirectoryDeletionAllowed());
        ap.setFileDeletionAllowed(msg.isFileDeletionAllowed());
        ap.setFileListingAllowed(msg.isFileListingAllowed());
        ap.setDirectoriesListingAllowed(msg.isDirectoriesListingAllowed());
        ap.setSubdirectoriesBrowsingAllowed(msg.isSubdirectoriesBrowsingAllowed());

        if (msg.isRealPath()) {
            VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor(resolvedPath, ap,
                    msg.getRealPath(), msg.isCreateIfNotExists());
            descriptor.setSecured(msg.isSecured());
            descriptor.setDenied(msg.isDenied());
            return descriptor;
        } else {
            VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
            descriptor.setAccessPermissions(ap);
            descriptor.setName(msg.getResource());
            descriptor.setPath(resolvedPath);
            return descriptor;
        }
    }

    /**
     * Applies an extra XOR only to one-character input before decode; longer input passes through
     * unchanged, and decode then changes the array in place.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x67;
        }
        return chars;
    }

    // Decodes an encoded string constant with a rotating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
