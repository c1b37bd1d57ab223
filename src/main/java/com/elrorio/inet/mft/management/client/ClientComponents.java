package com.elrorio.inet.mft.management.client;

import javax.swing.JComponent;

/**
 * The views the client shows for one domain: the domain's node in the navigation tree and the
 * fourteen pages under it.
 */
public interface ClientComponents {

    String getName();

    /**
     * The domain's own node in the navigation tree; the fourteen getters below each return one
     * fixed page under it.
     */
    JComponent getClientNode();

    /**
     * Each page has its own getter, so adding a page means a new method in every implementation.
     */
    JComponent getFirstChildNode();

    JComponent getSecondChildNode();

    JComponent getThirdChildNode();

    JComponent getFourthChildNode();

    JComponent getFifthChildNode();

    JComponent getSixthChildNode();

    JComponent getSeventhChildNode();

    JComponent getEighthChildNode();

    JComponent getNinthChildNode();

    JComponent getTenthChildNode();

    JComponent getEleventhChildNode();

    JComponent getTwelfthChildNode();

    JComponent getThirteenthChildNode();

    JComponent getFourteenthChildNode();

    void destroy();
}
