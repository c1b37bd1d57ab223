package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;

/**
 * Asks for a login and a password (a {@link CredentialsPanel2} in a dialog).
 */
final class CredentialsDialog extends StandardDialog {

    public CredentialsDialog(EventContext context) {
        super(null, "", new CredentialsPanel2(context), context);
    }

    public String getUsername() {
        // The cast relies on content being the CredentialsPanel2 passed to the superclass
        // constructor.
        return ((CredentialsPanel2) content).getUsername();
    }

    public String getPassword() {
        return ((CredentialsPanel2) content).getPassword();
    }
}
