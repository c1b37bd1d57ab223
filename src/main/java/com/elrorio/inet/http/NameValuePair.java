/*
 * Holds one name and one value string, with a secure flag that defaults to false; the setters
 * change the pair in place.
 */
package com.elrorio.inet.http;

import java.io.Serializable;

public class NameValuePair implements Serializable {

    private String name;
    private String value;
    private boolean secure;

    public NameValuePair(String s, String s1) {
        secure = false;
        name = s;
        value = s1;
    }

    public NameValuePair(String s, String s1, boolean flag) {
        this(s, s1);
        secure = flag;
    }

    public void setName(String s) {
        name = s;
    }

    public void setValue(String s) {
        value = s;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compares name and value only, so pairs that differ just in the secure flag are equal; a null
     * name or value in obj throws NullPointerException.
     */
    public boolean equals(Object obj) {
        if(!(obj instanceof NameValuePair)) {
            return false;
        }
        NameValuePair namevaluepair = (NameValuePair) obj;
        if(namevaluepair.getName().equals(name) && namevaluepair.getValue().equals(value)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean flag) {
        secure = flag;
    }
}
