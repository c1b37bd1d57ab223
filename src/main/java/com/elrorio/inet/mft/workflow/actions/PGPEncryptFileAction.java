/*
 * Encrypts one local file with a PGP public key, optionally signing it, and writes the result next
 * to the source or to a configured destination. The setters fill the properties that DESCRIPTORS
 * lists. execute resolves the output file through createDestinationFile and looks up both keys
 * with inherited helpers. It then passes the keys and the compress and PEM flags to an encrypter
 * from FACTORY, which writes the output. After a successful encrypt the source may be deleted, and
 * resultMessage names both paths. The static block builds every constant string through toChars
 * then decode when the class loads.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PathField;

import java.io.File;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

public class PGPEncryptFileAction extends PGPAction {
    
    /**
     * Appended to the source file name when no usable destination is given, or when the
     * destination is an existing directory.
     */
    private static final String EXTENSION;
    private static final String DESCRIPTION;
    /**
     * Holds seven action-specific descriptors followed by the shared LOG_ACTION_DESCRIPTOR, and
     * getPropertyDescriptors returns this same array on every call.
     */
    private static final PropertyDescriptor[] DESCRIPTORS;
    
    static {
        EXTENSION = decode(toChars(""));
        DESCRIPTION = decode(toChars(""));
        int i = 0;
        // Three message parts. execute passes index 0 to extractPrivateKey and joins indexes 2 and
        // 1 around the two paths in resultMessage.
        String[] keys = new String[3];
        keys[i++] = decode(toChars(""));
        keys[i++] = decode(toChars(""));
        keys[i++] = decode(toChars(""));
        // DECODED_STRINGS is declared further down, but as a static final field it must be
        // assigned exactly once in a static initializer, and this assignment does that.
        DECODED_STRINGS = keys;
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decode(toChars("")), true, new FileField()), 
                new PropertyDescriptor(decode(toChars("")), 
                        false, new PathField()),
                new PropertyDescriptor(
                        decode(toChars("")), 
                                false, new ChoiceField(true)), 
                 new PropertyDescriptor(
                         decode(toChars("")),
                                   false, new ChoiceField(true)),
                                   new PropertyDescriptor(
                                           decode(toChars("")), 
                                           false, new BooleanField(true)), 
                                           new PropertyDescriptor(
                                                   decode(toChars("")), 
                                                   false, new BooleanField(true)), 
                                                   new PropertyDescriptor(
                                                           decode(toChars("")), 
                                                                                                 false, new BooleanField(false)), 
                                                                                                 LOG_ACTION_DESCRIPTOR};
    }        
    
                                                     /**
                                                      * Source path. execute wraps it in new File, which
                                                      * throws NullPointerException if it is still null.
                                                      */
                                                     private String file;
                                                     /**
                                                      * Output location. An invalid string puts the output
                                                      * beside the source, an existing directory receives
                                                      * it inside, and any other path is used as the
                                                      * output file itself.
                                                      */
                                                     private String destination;
                                                     private String publicEncryptionKey;
                                                     /**
                                                      * Passed to findSigningKey. When that lookup yields
                                                      * null, the encrypter gets a null private key and an
                                                      * empty user id.
                                                      */
                                                     private String privateSigningKey;
                                                     /**
                                                      * Passed unchanged to the encrypter along with
                                                      * usePemFormat, and each run reads the current
                                                      * values.
                                                      */
                                                     private boolean compress;
                                                     private boolean usePemFormat;
                                                     /**
                                                      * Checked only after encrypt returns normally, so a
                                                      * failed encryption never removes the source.
                                                      */
                                                     private boolean deleteSource;
                                                     private static final String[] DECODED_STRINGS;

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

                                                     public void setFile(String file) {
                                                                 this.file = file;
                                                             }

                                                     public String getDestination() {
                                                                 return destination;
                                                             }

                                                     public void setDestination(String destination) {
                                                                 this.destination = destination;
                                                             }

                                                     public String getPublicEncryptionKey() {
                                                                 return publicEncryptionKey;
                                                             }

                                                     public void setPublicEncryptionKey(String publicEncryptionKey) {
                                                                 this.publicEncryptionKey = publicEncryptionKey;
                                                             }

                                                     public String getPrivateSigningKey() {
                                                                 return privateSigningKey;
                                                             }

                                                     public void setPrivateSigningKey(String privateSigningKey) {
                                                                 this.privateSigningKey = privateSigningKey;
                                                             }

                                                     public boolean getCompress() {
                                                                 return compress;
                                                             }

                                                     public void setCompress(boolean compress) {
                                                                 this.compress = compress;
                                                             }

                                                     public boolean getUsePemFormat() {
                                                                 return usePemFormat;
                                                             }

                                                     public void setUsePemFormat(boolean usePemFormat) {
                                                                 this.usePemFormat = usePemFormat;
                                                             }

                                                     public boolean getDeleteSource() {
                                                                 return deleteSource;
                                                             }

                                                     public void setDeleteSource(boolean deleteSource) {
                                                                 this.deleteSource = deleteSource;
                                                             }

                                                     @Override
                                                     protected void execute() throws Exception {
                                                                 int i = AbstractRemoteAction.branchFlag;
                                                                 File src = new File(this.file);
                                                                 // The destination is resolved before any key lookup,
                                                                 // so a lookup failure throws without having written
                                                                 // anything.
                                                                 File dst = createDestinationFile(src, this.destination);
                                                                 PGPPublicKey pub = findEncryptionKey(this.publicEncryptionKey);
                                                                 PGPSecretKey sec = findSigningKey(this.privateSigningKey);
                                                                 // The signing key's private part is extracted with
                                                                 // PASSWORD and DECODED_STRINGS[0], and its user id
                                                                 // is read from its public key, only when sec is
                                                                 // non-null. Any exception from extraction or encrypt
                                                                 // propagates and skips the deletion and the result
                                                                 // message.
                                                                 FACTORY.createEncrypter
                 (pub, sec != null ? sec.extractPrivateKey(PASSWORD, DECODED_STRINGS[0]) : null, sec != null ? 
                                 getUserId(sec.getPublicKey()) : "", false, this.compress, this.usePemFormat)
                                                               .encrypt(src, dst);
                                                                 if (this.deleteSource) {
                                                                             src.delete();
                                                                         }
                                                                 // The absolute paths make the message independent of
                                                                 // the working directory the relative settings were
                                                                 // resolved against.
                                                                 this.resultMessage = (DECODED_STRINGS[2] + src.getAbsolutePath() + DECODED_STRINGS[1] + dst.getAbsolutePath());
                                                                 if (i != 0) {
                                                                             int current = Event.counter;
                                                                             int next = (current + 1);
                                                                             Event.counter = next;
                                                                         }
                                                             }

                                                     /**
                                                      * Examples with src /data/in/a.txt: dest null or
                                                      * invalid gives /data/in/a.txt plus EXTENSION. An
                                                      * existing directory /out gives /out/a.txt plus
                                                      * EXTENSION. /out/b.pgp is returned as is.
                                                      * isDirectory is false for a path that does not
                                                      * exist yet, so a directory not yet created is
                                                      * treated as a file name.
                                                      */
                                                     private File createDestinationFile(File src, String dest) {
                                                                 if (!StringTools.isValidString(dest)) {
                                                                             // For a bare name such as a.txt, getParent returns
                                                                             // null, and File(null, child) resolves like
                                                                             // File(child), relative to the working directory.
                                                                             return new File(src.getParent(), src.getName() + EXTENSION);
                                                                         }
                                                                 File outputFile = new File(dest);
                                                                 return outputFile.isDirectory() ? new File(outputFile, src.getName() + EXTENSION) :
                                                                                   outputFile;
                                                             }

                                                     // First step of decoding an obfuscated string literal
                                                     private static char[] toChars(String tmp) {
                                                                 char[] chars = tmp.toCharArray();
                                                                 // Only a one-character input is changed here, by XOR
                                                                 // with a fixed mask. Empty and longer arrays go
                                                                 // through unchanged, and decode alone transforms
                                                                 // them.
                                                                 if (chars.length == 1) {
                                                                             chars[0] = ((char) (chars[0] ^ 0x5c));
                                                                         }
                                                                 return chars;
                                                             }

                                                     // Second step: XORs the characters with a repeating five-value key
                                                     private static String decode(char[] chars) {
                                                                 int i = 0;
                                                                 // The loop modifies the array in place. That is
                                                                 // harmless because toCharArray always returns a
                                                                 // fresh copy.
                                                                 for (int j = chars.length; j > i; i++) {
                                                                             int key;
                                                                             // Each index picks one of five keys by i % 5, so
                                                                             // indexes 0, 5 and 10 share the first key and index
                                                                             // 7 uses the third. XOR is its own inverse, so one
                                                                             // pass both encodes and decodes.
                                                                             switch (i % 5) {
                                                                                 case 0: key = 12; break;
                                                                                 case 1: key = 119; break;
                                                                                 case 2: key = 32; break;
                                                                                 case 3: key = 80; break;
                                                                                 default: key = 92; break;
                                                                             }
                                                                             chars[i] = ((char) (key ^ chars[i]));
                                                                         }
                                                                 // intern returns the canonical pooled instance, so
                                                                 // equal constants share one String object.
                                                                 return new String(chars).intern();
                                                             }
                                                 }
