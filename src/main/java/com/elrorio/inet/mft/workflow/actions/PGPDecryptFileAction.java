/*
 * Decrypts a PGP file. execute works out the output path with createDestinationFile, looks up a
 * secret ring for decryption and a public ring for verification through the PGPAction helpers,
 * runs a decrypter from the shared factory on source and target, optionally deletes the source,
 * and records a message naming both files. Either key alias may be blank, in which case the helper
 * returns null and that null ring goes to createDecrypter. When no explicit output file is given,
 * the output name comes from the source name by dropping a known extension or appending one.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PathField;

import java.io.File;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PGPDecryptFileAction extends PGPAction {

    private static final String DESCRIPTION = decodeToString(toXorChars(""));
    /**
     * Order is source file, destination path, decryption key choice, verification key choice,
     * delete flag, then the log descriptor; only the source descriptor is built with true.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeToString(toXorChars("")), true, new FileField()),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new PathField()),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new ChoiceField(true)),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new ChoiceField(true)),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };

    /**
     * adjustExtension checks these in array order, and the first suffix that matches wins.
     */
    private static final String[] EXTENSIONS = {
            decodeToString(toXorChars("")),
            decodeToString(toXorChars(""))
    };

    /**
     * Appended by adjustExtension when the name ends with none of EXTENSIONS.
     */
    private static final String ADDED_EXTENSION = decodeToString(toXorChars(""));

    /**
     * Entry 0 comes before the source path in resultMessage and entry 1 between the source and
     * destination paths.
     */
    private static final String[] decodedStrings = {
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
    };

    private String file;
    private String destination;
    private String privateDecryptionKey;
    private String verificationKey;
    private boolean deleteSource;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public String getFile() {
        return file;
    }

    /**
     * Unlike the move actions, these setters store values unchecked; a null file makes new File in
     * execute throw NullPointerException.
     */
    public void setFile(String f) {
        this.file = f;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String d) {
        this.destination = d;
    }

    public String getPrivateDecryptionKey() {
        return privateDecryptionKey;
    }

    public void setPrivateDecryptionKey(String pdk) {
        this.privateDecryptionKey = pdk;
    }

    public String getVerificationKey() {
        return verificationKey;
    }

    public void setVerificationKey(String vk) {
        this.verificationKey = vk;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean ds) {
        this.deleteSource = ds;
    }

    @Override
    protected void execute() throws Exception {
        File f = new File(file);
        // This only builds a File object and may check isDirectory; it creates nothing on disk.
        File d = createDestinationFile(f, destination);

        PGPSecretKeyRing decryptionKeys = findDecryptionKeys(privateDecryptionKey);
        PGPPublicKeyRing verificationKeys = findVerificationKeys(verificationKey);

        FACTORY.createDecrypter(decryptionKeys, PASSWORD, verificationKeys).decrypt(f, d);
        // The source is deleted only after decrypt returns without throwing, and the result of
        // delete is ignored.
        if (deleteSource) f.delete();
        resultMessage = decodedStrings[0] + f.getAbsolutePath() + decodedStrings[1] + d.getAbsolutePath();
    }

    /**
     * Three cases: a blank dest puts the adjusted name next to the source; a dest naming an
     * existing directory puts the adjusted name inside it; any other dest is used verbatim as the
     * output file, without adjusting its name. For a bare source name, getParent is null and the
     * File(String, String) constructor then treats the name as a path on its own, relative to the
     * working directory.
     */
    private File createDestinationFile(File f, String dest) {
        if (!StringTools.isValidString(dest)) {
            return new File(f.getParent(), adjustExtension(f.getName()));
        }

        File dFile = new File(dest);
        if (dFile.isDirectory()) {
            return new File(dFile, adjustExtension(f.getName()));
        }

        return dFile;
    }

    /**
     * A name ending with an entry of EXTENSIONS loses exactly that suffix, as in "a" + entry
     * becoming "a"; a name matching none gains ADDED_EXTENSION. Matching uses String.endsWith, so
     * it is case-sensitive.
     */
    private String adjustExtension(String fileName) {
        for (int i = 0; i < EXTENSIONS.length; i++) {
            String extension = EXTENSIONS[i];
            if (!fileName.endsWith(extension)) continue;

            return fileName.substring(0, fileName.length() - extension.length());
        }

        return fileName + ADDED_EXTENSION;
    }

    // Single-character constants get an extra XOR before decoding.
    private static char[] toXorChars(String s) {
        // toCharArray returns a new array, so decodeToString can change it in place without
        // touching the literal.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    // Reverses the rotating XOR encoding of string constants.
    private static String decodeToString(char[] chars) {
        // The array passed in is overwritten in place, and the interned result lets equal
        // constants share one String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
