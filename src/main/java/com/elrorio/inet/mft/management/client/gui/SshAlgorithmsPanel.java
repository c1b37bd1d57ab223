/*
 * Tabbed panel with four selectable lists of SSH algorithms: key exchange, ciphers, MACs and
 * compression. The offered choices come from the SftpAlgorithms configuration, loaded once in the
 * constructor. Each getter and setter pair then reads or sets the selected entries of one list.
 * Construction depends on that load and can throw.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.StringResource;

class SshAlgorithmsPanel extends TabbedContainerPanel {

    private final ListPanel kexList;
    private final ListPanel cipherList;
    private final ListPanel macList;
    private final ListPanel compressionList;

    public SshAlgorithmsPanel(EventContext context) throws Throwable {
        super(context);
        // The load finishes before the lists are built, so constructing the panel waits for it,
        // and any failure is thrown to the caller.
        SftpAlgorithms supportedADs = (SftpAlgorithms) new ConfigurationLoadTask(this.context).load().findConfiguration(SftpAlgorithms.class);
        kexList = new ListPanel(this.context, supportedADs.getSupportedKexes());
        // The listener is not stored. It is created only for what its constructor does with the
        // list, and the same pattern repeats for each of the four lists.
        new SelectableListListener(kexList.getList());
        cipherList = new ListPanel(this.context, supportedADs.getSupportedCiphers());
        new SelectableListListener(cipherList.getList());
        macList = new ListPanel(this.context, supportedADs.getSupportedMacs());
        new SelectableListListener(macList.getList());
        compressionList = new ListPanel(this.context, supportedADs.getSupportedCompressions());
        new SelectableListListener(compressionList.getList());
        // Tab order is fixed as key exchange, cipher, MAC, compression, with each title localized
        // through StringResource.
        tabbedPane.addTab(new StringResource(this.context, kexTabTitle).toString(), kexList);
        tabbedPane.addTab(new StringResource(this.context, cipherTabTitle).toString(), cipherList);
        tabbedPane.addTab(new StringResource(this.context, macTabTitle).toString(), macList);
        tabbedPane.addTab(new StringResource(this.context, compressionTabTitle).toString(), compressionList);
    }

    /**
     * Returns only the selected entries, not every supported algorithm.
     */
    public String[] getKexList() {
        return kexList.getSelectedElements();
    }

    public void setKexList(String[] kexes) {
        kexList.setSelectedElements(kexes);
    }

    public String[] getCipherList() {
        return cipherList.getSelectedElements();
    }

    public void setCipherList(String[] ciphers) {
        cipherList.setSelectedElements(ciphers);
    }

    public String[] getMacList() {
        return macList.getSelectedElements();
    }

    public void setMacList(String[] macs) {
        macList.setSelectedElements(macs);
    }

    public String[] getCompressionList() {
        return compressionList.getSelectedElements();
    }

    public void setCompressionList(String[] compressions) {
        compressionList.setSelectedElements(compressions);
    }

    /**
     * Resource keys for the four tab titles, resolved in the constructor.
     */
    private final static String kexTabTitle = decodeString(encodeChars(""));
    private final static String cipherTabTitle = decodeString(encodeChars(""));

    private final static String macTabTitle = decodeString(encodeChars(""));

    private final static String compressionTabTitle = decodeString(encodeChars(""));

    /**
     * A single-character array is XORed once with 122 before decodeString applies its own key.
     * Other lengths are returned unchanged.
     */
    private static char[] encodeChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            int i = 0;
            ac[i] ^= 122;
        }
        return ac;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decodeString(char[] ac) {
        // Works in place, picking each character's key by its position modulo 5, and interns the
        // result so equal strings share one instance.
        char[] ac1 = ac;
        int k = 0;
        for (int l1 = ac1.length; l1 > k; k++) {
            char[] ac2 = ac1;
            int l = k;
            int i2 = ac2[l];
            int j1;
            switch (k % 5) {
                case 0:
                    j1 = 124;
                    break;

                case 1:
                    j1 = 103;
                    break;

                case 2:
                    j1 = 48;
                    break;

                case 3:
                    j1 = 108;
                    break;

                default:
                    j1 = 122;
                    break;
            }
            ac2[l] = (char) (i2 ^ j1);
        }

        return (new String(ac1)).intern();
    }
}
