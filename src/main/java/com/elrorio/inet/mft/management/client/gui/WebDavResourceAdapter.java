/*
 * Adapts a WebDAV resource descriptor to the RowDescriptor interface so it can be listed as a row.
 * The name, host and user name pass straight through, and the port is formatted as text.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class WebDavResourceAdapter implements RowDescriptor
{
    private final WebDavResourceDescriptor webDavResource;
    /**
     * This value is shared by every instance, so all WebDAV rows show the same type name.
     */
    private static final String typeName = decodeString(toXorChars(""));

    public WebDavResourceAdapter(WebDavResourceDescriptor webDavResource) {
        Assert.notNull(webDavResource);
        this.webDavResource = webDavResource;
    }

    public String getName() {
        return webDavResource.getName();
    }

    public String getHost() {
        return webDavResource.getHost();
    }

    public String getPort() {
        // Integer.toString gives the port in decimal, so 8080 becomes "8080".
        return Integer.toString(webDavResource.getPort());
    }

    public String getTypeName() {
        return typeName;
    }

    public String getUsername() {
        return webDavResource.getUsername();
    }

    public String getDetail() {
        return "";
    }
    
    public ResourceDescriptor getResource() {
        // Returns the wrapped descriptor itself, not a copy.
        return webDavResource;
    }

    static private char[] toXorChars(String s){
    	char[] chars = s.toCharArray();
    	if(chars.length == 1)chars[0]=(char)(chars[0]^'W');
    	return chars;
    }
    static private String decodeString(char[] chars){
    	for(int i=0,count=chars.length;i<count;i++){
    		switch(i%5){
    			case 0:{chars[i]^='/';break;}
    			case 1:{chars[i]^='-';break;}
    			case 2:{chars[i]^='?';break;}
    			case 3:{chars[i]^=';';break;}
    			default:{chars[i]^='W';}
    		}
    	}
    	return new String(chars).intern();
    }
}
