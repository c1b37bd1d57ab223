/*
 * A two-step wizard: a KeyPairOptionsPanel step, then a ChainDetailsPanel step. Its getters pass
 * through values read from the first step, and createImporter wraps the second step in a
 * CertificateGenerator. The title shows the 1-based current step and the total step count.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.ChainDetailsPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

final class ImportCertificateWizard extends AbstractWizard {
    private static final String titleFormat;
    private final KeyPairOptionsPanel importStep;
    private final ChainDetailsPanel detailsStep;

    public ImportCertificateWizard(EventContext context) {
        // Starts with an empty title and sets the real one only after both steps are added; before
        // that, steps.size() would be 0 and the title would show a wrong total.
        super(null, "", context);
        importStep = new KeyPairOptionsPanel(this.context);
        addStep(importStep);
        detailsStep = new ChainDetailsPanel(this.context);
        addStep(detailsStep);
        setTitle(this.getTitle());
    }

    @Override
    public String getTitle() {
        // For example, on the first of two steps currentItem is 0, so the parameters are (1, 2).
        Object[] titleParams = { new Integer(currentItem + 1), new Integer(this.steps.size()) };
        return new StringResource(context, titleFormat).toString(titleParams);
    }

    public String getAlias() {
        return importStep.getName();
    }

    /**
     * Returns the first step's algorithm value, not a password field.
     */
    public String getPassword() {
        return importStep.getAlgorithm();
    }

    /**
     * Returns the first step's key size.
     */
    public int getKeyType() {
        return importStep.getKeySize();
    }

    public CertificateIssuer createImporter() {
        return new CertificateGenerator(detailsStep);
    }

    static {
        titleFormat = ImportCertificateWizard
            .decodeString(toChars(""));
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(char[] chars) {
        // Each char is XORed with a key picked by its index modulo 5, in place, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int position = i % 5;
            char key;
            if (position == 0) {
                key = 'P';
            } else if (position == 1) {
                key = 'o';
            } else if (position == 2) {
                key = ' ';
            } else if (position == 3) {
                key = 'X';
            } else {
                key = '\b';
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Only a one-char input is pre-XORed, with 0x8, before decodeString runs.
     */
    private static char[] toChars(String value) {
        if (value.toCharArray().length == 1) {
            char[] aValue = value.toCharArray();
            aValue[0] = (char) (aValue[0] ^ 0x8);
            return aValue;
        } else {
            return value.toCharArray();
        }
    }
}
