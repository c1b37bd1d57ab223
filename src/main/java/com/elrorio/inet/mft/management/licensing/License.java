package com.elrorio.inet.mft.management.licensing;

import java.util.Date;

/** A licence: the product it is for, its owner and type, the host it is bound to and its expiry. */
public class License {

    /**
     * Static, so one value shared by every licence in the process; nothing in this class reads it.
     */
    public static boolean flag;

    private final String product;
    private final String owner;
    private final String type;
    private final String host;
    /**
     * The caller's Date is stored as given, not copied, so changing it later changes this
     * licence's expiry.
     */
    private final Date expirationDate;

    /**
     * @param product        Product name
     * @param owner          Owner of the licence
     * @param type           Licence type
     * @param host           Host the licence is bound to, or null for any host
     * @param expirationDate Expiry, or null if it never expires
     */
    public License(String product, String owner, String type, String host, Date expirationDate) {
        this.product = product;
        this.owner = owner;
        this.type = type;
        this.host = host;
        this.expirationDate = expirationDate;
    }

    public String getProduct() {
        return product;
    }

    public String getOwner() {
        return owner;
    }

    public String getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    /**
     * Returns the stored Date itself; null means the licence never expires.
     */
    public Date getExpirationDate() {
        return expirationDate;
    }
}
