/*
 * Denies license permission requests whose license names a different product from the one given at
 * construction. The constructor subscribes the instance to license permission requests on the
 * given context. The check marks a request as denied and otherwise leaves it alone, so a request
 * that no checker denies stays allowed.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class ProductPermissionChecker implements HostAccessRule {
    private final String product;

    /**
     * Computed once at class load through toKeyChars and decodeString; becomes the message of the
     * PermissionException placed on a denied request.
     */
    private static final String deniedMessage = decodeString(toKeyChars(""));

    public ProductPermissionChecker(EventContext context, String product) {
        // The non-null product lets checkLicense call equals on it without a null check; a null
        // product on the license then simply compares unequal and is denied.
        Assert.notNull(product);
        this.product = product;
        context.bind(LicensePermissionRequest.class, this);
    }

    public void checkLicense(LicensePermissionRequest request) {
        // Comparison is exact and case-sensitive, so a product that differs only in letter case is
        // denied.
        if (!this.product.equals(request.getLicense().getProduct())) {
            request.setDenied(new PermissionException(deniedMessage));
        }
    }

    /**
     * Only a one-character input has its char XORed with the code of ']'; other lengths are copied
     * unchanged.
     */
    private static char[] toKeyChars(String denMessag){
        char[] currentChar=denMessag.toCharArray();
        if(currentChar.length == 1){
            currentChar[0]^= ']';
        }
        return currentChar;}

    /**
     * XORs each char in place with one of five characters, picked by index mod 5, then interns the
     * result.
     */
    private static String decodeString(char[] currentChar){
        int i=0;
        int j = currentChar.length;
        char[] dd=currentChar;
        while(j>i){
            switch (i%5) {
                case 0:
                    dd[i] = (char) (dd[i] ^ 'V');
                    break;
                case 1:
                    dd[i] = (char) (dd[i] ^ '#');
                    break;
                case 2:
                    dd[i] = (char) (dd[i] ^ 'B');
                    break;
                case 3:
                    dd[i] = (char) (dd[i] ^ ')');
                    break;
                default:
                    dd[i] = (char) (dd[i] ^ ']');
                    break;
            }
            i++;
        }
        String descr= new String(dd);
        return descr.intern();
    }
}
