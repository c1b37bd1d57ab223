/*
 * Three-step wizard made of key pair settings, certificate chain details and key export panels,
 * added in that order. Its public methods let a caller read the first step's key name, algorithm
 * and key size, create a certificate issuer from the second step, and get file paths and exporters
 * from the third. The title is formatted from the current step index and the step count, so it is
 * set only after all steps have been added.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.keystore.CertificateGenerator;
import com.elrorio.inet.mft.management.client.gui.keystore.CertificateIssuer;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.PublicKeyExporter;

import java.security.PrivateKey;
import java.security.cert.Certificate;

final class KeyExportWizard extends AbstractWizard {

    private static final String titleFormat = decodeString(toXorChars(""));

    private final KeyPairSettingsPanel firstStep;
    private final ChainDetailsPanel secondStep;
    private final KeyExportPanel thirdStep;


    public KeyExportWizard(EventContext context) {
        // Starts with a null owner and an empty title; the real title is set once every step is
        // present.
        super(null, "", context);
        firstStep = new KeyPairSettingsPanel(context);
        addStep(firstStep);

        secondStep = new ChainDetailsPanel(this.context);
        addStep(secondStep);

        thirdStep = new KeyExportPanel(this.context);
        addStep(thirdStep);

        // Runs after the three addStep calls so the step count in the title is 3.
        setTitle(getTitle());
    }


    @Override
    public String getTitle() {
        // The index is shifted to be 1-based, for example currentItem 0 with three steps gives the
        // arguments 1 and 3.
        Object[] args = { new Integer(currentItem + 1), new Integer(steps.size()) };
        return new StringResource(context, titleFormat).toString(args);
    }

    public String getFirstStepValue() {
        return firstStep.getKeyName();
    }

    public String getFirstStepLabel() {
        return firstStep.getAlgorithm();
    }

    public int getFirstStepCount() {
        return firstStep.getKeySize();
    }

    public CertificateIssuer createSecondStepExporter() {
        // A new generator is created on each call, reading its data from the second step panel.
        return new CertificateGenerator(secondStep);
    }

    public String getThirdStepValue() {
        return thirdStep.getKeyFilePath();
    }

    public KeyPairExporter createKeyPairExporter(Certificate[] chain) {
        // The chain is passed in by the caller and forwarded unchanged to the third step.
        return thirdStep.createKeyPairExporter(chain);
    }

    public String getThirdStepLabel() {
        return thirdStep.getCertificateFilePath();
    }

    public CertificateExporter createCertificateExporter() {
        return thirdStep.createCertificateExporter();
    }

    public String getThirdStepExtra() {
        return thirdStep.getPublicKeyFilePath();
    }

    public PublicKeyExporter createPublicKeyExporter(PrivateKey key) {
        // The public key exporter gets the first step's key name as well as the given private key.
        return thirdStep.createPublicKeyExporter(getFirstStepValue(), key);
    }


    // Decodes the obfuscated string constants of this class.
    private static char[] toXorChars(String text) {
        char[] buffer = text.toCharArray();
        if( buffer.length == 1 ) {
            // Only single-character input gets this extra XOR with 0x19, on top of the index-0 key
            // used in decodeString.
            buffer[0] ^= 0x19;
        } // if
        return buffer;
    }

    private static String decodeString(char[] buffer) {
        for( int index = 0, limit = buffer.length; index < limit; index++ ) {
            // The key is chosen by index modulo 5, for example index 9 gives 4 and so 0x19.
            buffer[index] ^= ((index % 5) == 0 ? 0x39 :
                                     (index % 5) == 1 ? 0x54 :
                                     (index % 5) == 2 ? 0x6B :
                                     (index % 5) == 3 ? 0x29 : 0x19);
        } // for
        // Interned so equal decoded strings share one instance.
        return new String(buffer).intern();
    }

}
