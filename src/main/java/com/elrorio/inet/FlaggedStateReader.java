/*
 * Decodes a 32-bit flag word into a state object and can rebuild the word from that object. read
 * tests fixed bits and calls the matching setter on a fresh instance. The low bits and the top bit
 * go to setters of the FlaggedState base class, and the others go to six booleans kept here.
 * getFlags starts from the base class's value and ORs in a bit for each boolean that is set. The
 * setters only turn a flag on; none of them turns it off.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;

public class FlaggedStateReader extends FlaggedState {

    /**
     * Bit masks for the six flags held in this class; each one is a single power of two.
     */
    protected static final int FLAG_8 = 8;
    protected static final int FLAG_16 = 16;
    protected static final int FLAG_32 = 32;
    protected static final int FLAG_64 = 64;
    protected static final int FLAG_128 = 128;
    protected static final int FLAG_256 = 256;

    protected boolean compressed;
    protected boolean encrypted;
    protected boolean signed;
    protected boolean hidden;
    protected boolean readOnly;
    protected boolean archived;
    
    /**
     * Example: the word 0x41 (65) has bits 1 and 64 set, so the result gets setBinary and
     * setHidden and nothing else. Bits that are not tested below are ignored.
     */
    public static FlaggedState read(InputStream in) throws IOException {
        final FlaggedStateReader sftpState = new FlaggedStateReader();
        final int flags = UInt32.readUInt32AsInt(in);
        
        // bits 1, 2, 4, 8 and the top bit belong to the base state
        if ((flags & 1) != 0) {
            sftpState.setBinary();
        }
        
        if ((flags & 2) != 0) {
            sftpState.setText();
        }
        
        if ((flags & 4) != 0) {
            sftpState.setAppend();
        }
        
        if ((flags & 8) != 0) {
            sftpState.setTruncate();
        }
        
        // 0x80000000 is the sign bit of an int, so the test compares the result with zero rather
        // than checking that it is positive.
        if ((flags & 0x80000000) != 0) {
            sftpState.setAutoResume();
        }
        
        if ((flags & FLAG_8) != 0) {
            sftpState.setCompressed();
        }
        
        if ((flags & FLAG_16) != 0) {
            sftpState.setEncrypted();
        }
        
        if ((flags & FLAG_32) != 0) {
            sftpState.setSigned();
        }
        
        if ((flags & FLAG_64) != 0) {
            sftpState.setHidden();
        }
        
        if ((flags & FLAG_128) != 0) {
            sftpState.setReadOnly();
        }
        
        if ((flags & FLAG_256) != 0) {
            sftpState.setArchived();
        }
        
        return sftpState;
    }
    
    public boolean isCompressed() {
        return compressed;
    }
    
    public void setCompressed() {
        this.compressed = true;
    }

    public boolean isEncrypted() {
        return encrypted;
    }
    
    public void setEncrypted() {
        this.encrypted = true;
    }

    public boolean isSigned() {
        return signed;
    }
    
    public void setSigned() {
        this.signed = true;
    }

    public boolean isHidden() {
        return hidden;
    }
    
    public void setHidden() {
        this.hidden = true;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
    
    public void setReadOnly() {
        this.readOnly = true;
    }

    public boolean isArchived() {
        return archived;
    }
    
    public void setArchived() {
        this.archived = true;
    }
    
    @Override
    protected int getFlags() {
        // Example: with compressed and readOnly set, 8 | 128 = 136 is ORed into whatever the base
        // class returns.
        int flags = super.getFlags();
        
        if (isCompressed()) {
            flags |= FLAG_8;
        }
        
        if (isEncrypted()) {
            flags |= FLAG_16;
        }

        if (isSigned()) {
            flags |= FLAG_32;
        }

        if (isHidden()) {
            flags |= FLAG_64;
        }

        if (isReadOnly()) {
            flags |= FLAG_128;
        }

        if (isArchived()) {
            flags |= FLAG_256;
        }
        
        return flags;
    }
    
}
