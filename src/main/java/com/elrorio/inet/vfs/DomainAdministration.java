/*
 * Plain mutable holder for the administration settings an Account may carry: a nullable count,
 * five boolean flags and a directory string. The copy constructor copies every field one by one.
 * toString joins the values with labels from a static table, built once at class load through
 * encodeChars and decodeString.
 */
package com.elrorio.inet.vfs;

public class DomainAdministration {

    /**
     * Boxed so it can be null, which is what the default constructor leaves; string concatenation
     * in toString then prints null for it.
     */
    private Integer maxOwnedCount;
    private boolean manageNonOwned;
    private boolean allowGroupAssignment;
    private boolean allowResourceMapping;
    private String restrictDir;
    private boolean shareQuotas;
    private boolean allowSetPhoneAuth;
    private static final String[] lookupStrings = {
        decodeString(encodeChars("")), 
        decodeString(encodeChars("")), 
        decodeString(encodeChars("")), 
        decodeString(encodeChars("")), 
        decodeString(encodeChars("")), 
        decodeString(encodeChars("")), 
        decodeString(encodeChars(""))
    };

    public DomainAdministration() {
    }

    /**
     * Field-by-field copy; the Integer and String are immutable, so the copy shares no mutable
     * state with the source. The argument must be non-null.
     */
    public DomainAdministration(DomainAdministration administration) {
          this.maxOwnedCount = administration.maxOwnedCount;
          this.manageNonOwned = administration.manageNonOwned;
          this.allowGroupAssignment = administration.allowGroupAssignment;
          this.allowResourceMapping = administration.allowResourceMapping;
          this.restrictDir = administration.restrictDir;
          this.shareQuotas = administration.shareQuotas;
          this.allowSetPhoneAuth = administration.allowSetPhoneAuth;
    }

    public Integer getMaxOwnedCount() {
        return maxOwnedCount;
    }

    public void setMaxOwnedCount(Integer maxOwnedCount) {
        this.maxOwnedCount = maxOwnedCount;
    }

    public boolean isManageNonOwned() {
        return manageNonOwned;
    }

    public void setManageNonOwned(boolean manageNonOwned) {
        this.manageNonOwned = manageNonOwned;
    }

    public boolean isAllowGroupAssignment() {
        return allowGroupAssignment;
    }

    public void setAllowGroupAssignment(boolean allowGroupAssignment) {
        this.allowGroupAssignment = allowGroupAssignment;
    }

    public boolean isAllowResourceMapping() {
        return allowResourceMapping;
    }

    public void setAllowResourceMapping(boolean allowResourceMapping) {
        this.allowResourceMapping = allowResourceMapping;
    }

    public String getRestrictDir() {
        return restrictDir;
    }

    public void setRestrictDir(String restrictDir) {
        this.restrictDir = restrictDir;
    }

    public boolean isShareQuotas() {
        return shareQuotas;
    }

    public void setShareQuotas(boolean shareQuotas) {
        this.shareQuotas = shareQuotas;
    }

    public boolean isAllowSetPhoneAuth() {
        return allowSetPhoneAuth;
    }

    public void setAllowSetPhoneAuth(boolean allowSetPhoneAuth) {
        this.allowSetPhoneAuth = allowSetPhoneAuth;
    }

    @Override
    public String toString() {
          // Labels come from indices 1, 6, 2, 5, 3, 0, 4, paired with the fields in declaration
          // order. restrictDir is followed by a single quote, and the whole string ends with a
          // closing brace.
          return
            lookupStrings[1] + maxOwnedCount +
            lookupStrings[6] + manageNonOwned +
            lookupStrings[2] + allowGroupAssignment +
            lookupStrings[5] + allowResourceMapping +
            lookupStrings[3] + restrictDir + '\'' +
            lookupStrings[0] + shareQuotas +
            lookupStrings[4] + allowSetPhoneAuth +
            '}';
    }

    /**
     * Only a one-character input is altered, by XOR with 'M'; input of any other length is
     * returned unchanged.
     */
    private static char[] encodeChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 'M';
        return chars;
    }
    private static String decodeString(char chars[]) {
        char ac[] = chars;
        // The per-position key cycles every five chars, with positions 0 to 4 selecting ';', 'F',
        // 'K', 'Z', 'M'. For example, position 6 gives 6 % 5 = 1 and uses 'F'. The result is
        // interned.
        for(int i = 0; i < (ac = ac).length; i++)
            ac[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 'M' : 'Z') : 'K') : 'F') : ';';

        return (new String(ac)).intern();
    }


}
