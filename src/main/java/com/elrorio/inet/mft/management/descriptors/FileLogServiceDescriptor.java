/*
 * Describes a log service by directory, strategy name and file size, with getters that fall back
 * to an empty directory, DEFAULT_STRATEGY or DEFAULT_FILE_SIZE while fields are unset. The
 * three-argument and copy constructors route every value through the setters, so the directory and
 * size checks apply there too. Equality and hashing use only the directory and need it to be set.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class FileLogServiceDescriptor implements LogServiceDescriptor {

    private String directory;
    private String strategyName;
    private long fileSize;
    /**
     * messages[0] is the toString label and messages[1] the text passed to Assert.greaterOrEqual
     * in setFileSize.
     */
    private static final String[] messages = { decodeString(decodeChars("")), decodeString(decodeChars("")) };

    public static final String DEFAULT_STRATEGY = decodeString(decodeChars(""));

    public static final String DAILY_STRATEGY = decodeString(decodeChars(""));
    public static final String WEEKLY_STRATEGY = decodeString(decodeChars(""));
    public static final String MONTHLY_STRATEGY = decodeString(decodeChars(""));
    public static final String FILE_SIZE_STRATEGY = decodeString(decodeChars(""));

    /**
     * 1024 * 100 = 102400, the value getFileSize reports whenever the stored size is zero or less.
     */
    public static final long DEFAULT_FILE_SIZE = 1024 * 100;

    public static final String[] ALL_STRATEGIES = {DEFAULT_STRATEGY, WEEKLY_STRATEGY,
            MONTHLY_STRATEGY, FILE_SIZE_STRATEGY};

    public FileLogServiceDescriptor(String directory, String strategyName, long fileSize) {
        setDirectory(directory);
        setStrategyName(strategyName);
        setFileSize(fileSize);
    }

    public FileLogServiceDescriptor() {
    	//Default constructor
    }

    public FileLogServiceDescriptor(FileLogServiceDescriptor that) {
        // Delegates to the three-argument constructor so the copied values pass through the same
        // setters and checks.
        this(that.directory, that.strategyName, that.fileSize);
    }

    public String getDirectory() {
        return directory != null ? directory : "";
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getStrategyName() {
        // Since setStrategyName accepts any value, passing null makes this getter report
        // DEFAULT_STRATEGY again.
        return strategyName != null ? strategyName : DEFAULT_STRATEGY;
    }

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    public long getFileSize() {
        // For example, setFileSize(0) passes the greaterOrEqual check against 0L, but this getter
        // then returns 102400, while a stored 5000 is returned unchanged.
        return fileSize > 0 ? fileSize : DEFAULT_FILE_SIZE;
    }

    public void setFileSize(long fileSize) {
        Assert.greaterOrEqual(fileSize, 0L, messages[1]);
        this.fileSize = fileSize;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final FileLogServiceDescriptor that = (FileLogServiceDescriptor) o;
        // Two log descriptors with the same directory are equal even if their strategy or size
        // differ.
        return this.directory.equals(that.directory);
    }

    public int hashCode() {
        return directory.hashCode();
    }
    
    public String toString() {
        return messages[0];
    }

    // XOR-decodes an obfuscated string constant with a five character key
    private static String decodeString(char[] localChars) {
        int i = localChars.length;
        for (int j = 0; j < i; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 'i';
                    break;
                case 1:
                    key = 'D';
                    break;
                case 2:
                    key = 'U';
                    break;
                case 3:
                    key = '\"';
                    break;
                default:
                    key = 'K';
                    break;
            }
            localChars[j] = (char) (localChars[j] ^ key);
        }
        return new String(localChars).intern();
    }

    private static char[] decodeChars(String paramString) {
        char[] arrayOfChar = paramString.toCharArray();
        if (arrayOfChar.length == 1)
            arrayOfChar[0] = ((char) (arrayOfChar[0] ^ 'K'));
        return arrayOfChar;
    }

}
