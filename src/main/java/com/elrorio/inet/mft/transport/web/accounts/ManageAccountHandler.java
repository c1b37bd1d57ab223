/*
 * Serves the account page for two messages. ManageAccountMsg renders the account view;
 * EditAccountMsg renders an edit form, saves changes or cancels. Both look up the session's
 * Account and render a JstlView whose model holds login info, the message result, the account, its
 * quota and its directory monitors. A save updates the Account in place and dispatches an
 * AccountUpdateEvent. Both save and cancel end in a redirect to STRINGS[0] instead of
 * re-rendering, and a save or cancel counts only on a POST that carries the matching button
 * parameter.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.datastore.AccountUpdateEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;

public class ManageAccountHandler extends AccountMessageHandler implements ManageAccountMsg.Handler,
        EditAccountMsg.Handler {
    private static final String PARAM_CANCEL;
    private static final String PARAM_SAVE;
    private static final String[] STRINGS;

    /**
     * Registers the same way as LogoutHandler, with two option and binding pairs, so this one
     * instance receives both message types.
     */
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.setOption(STRINGS[2], ManageAccountMsg.class);
        session.bind(ManageAccountMsg.class, this);
        session.setOption(STRINGS[3], EditAccountMsg.class);
        session.bind(EditAccountMsg.class, this);
    }

    public void handle(ManageAccountMsg manageAccountMsg) {
        Account account = getAccount(manageAccountMsg.getSession());
        View model = createView(STRINGS[5], account, manageAccountMsg);
        model.render(manageAccountMsg.getRequest(), manageAccountMsg.getResponse());
        manageAccountMsg.setHandled();
    }

    /**
     * The three paths are: a POST with the save parameter saves and then redirects; a POST with
     * only the cancel parameter redirects without saving; anything else renders the form view
     * STRINGS[1]. If both parameters are present, the save still happens. isSave is evaluated
     * twice, but it only reads the request, so both calls agree.
     */
    public void handle(EditAccountMsg editAccountMsg) {
        Account account = getAccount(editAccountMsg.getSession());
        if (isSave(editAccountMsg))
            saveAccount(account, editAccountMsg);
        View view;
        if (isCancel(editAccountMsg) || isSave(editAccountMsg)) {
            view = new RedirectView(STRINGS[0]);
        } else {
            view = createView(STRINGS[1], account, editAccountMsg);
        }
        view.render(editAccountMsg.getRequest(), editAccountMsg.getResponse());
        editAccountMsg.setHandled();
    }

    /**
     * The fields are set before dispatch, so the event carries the updated values. getPhone comes
     * from the AccountMessageHandler base class.
     */
    private void saveAccount(Account account, EditAccountMsg editAccountMsg) {
        account.setUsername(editAccountMsg.getUsername());
        account.setEmailAddress(editAccountMsg.getEmail());
        account.setPhone(getPhone(editAccountMsg));
        new AccountUpdateEvent(editAccountMsg.getDomain(), account).dispatch();
        editAccountMsg.getResult().setSuccessKey(STRINGS[4]);
    }

    /**
     * Both the manage view and the edit form share this model. STRINGS[7] is the key for the quota
     * and STRINGS[6] is the key for the directory monitors, and both are looked up for the
     * message's domain.
     */
    private View createView(String name, Account account, AccountMsg accountMsg) {
        View view = new JstlView(name);
        view.addModel(createLoginInfoModel(accountMsg));
        view.addObject(accountMsg.getResult());
        view.addObject(account);
        view.addObject(STRINGS[7], getAccountQuota(account, accountMsg.getDomain()));
        view.addObject(STRINGS[6], getDirectoryMonitors(account, accountMsg.getDomain()));
        return view;
    }

    private boolean isCancel(AccountMsg editAccountMsg) {
        return isFormSubmission(PARAM_CANCEL, editAccountMsg);
    }

    private boolean isSave(AccountMsg editAccountMsg) {
        return isFormSubmission(PARAM_SAVE, editAccountMsg);
    }

    /**
     * Requires both a POST request and a present parameter, so a GET request carrying the save
     * parameter neither saves nor redirects.
     */
    private boolean isFormSubmission(String name, AccountMsg editAccountMsg) {
        RequestContext requestContext = editAccountMsg.getRequestContext();
        return requestContext.isPostMethod() && requestContext.getParameter(name) != null;
    }

    /**
     * Only a single-character input is XORed with 0x72.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    // Restores a hidden string by XOR with a repeating five-value key.
    private static String decodeString(char[] data) {
        for (int i = 0; i < data.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 114;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }

    static {
        // The slots are used as follows: 0 is the redirect target, 1 is the edit view, 2 and 3 are
        // the option keys used at registration, 4 is the success key, 5 is the manage view, and 6
        // and 7 are the model keys.
        String[] strings = new String[8];
        PARAM_SAVE = decodeString(toXorChars(""));
        PARAM_CANCEL = decodeString(toXorChars(""));
        strings[0] = decodeString(toXorChars(""));
        strings[1] = decodeString(toXorChars(""));
        strings[2] = decodeString(toXorChars(""));
        strings[3] = decodeString(toXorChars(""));
        strings[4] = decodeString(toXorChars(""));
        strings[5] = decodeString(toXorChars(""));
        strings[6] = decodeString(toXorChars(""));
        strings[7] = decodeString(toXorChars(""));
        STRINGS = strings;
    }
}
