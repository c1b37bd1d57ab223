/*
 * Runs a ConfigurationDeployer that sends the given service descriptors and configurations to one
 * host, wrapped in a ServiceLongTask titled from a string resource. runTask calls start and then
 * rethrows any failure through assertSuccess.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ConfigurationDeployer;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ConfigurationDeployTask extends ServiceLongTask {
    /**
     * Title resource key, decoded once at class load.
     */
    private static final String titleKey = decodeString(decodeChars(""));

    public ConfigurationDeployTask(EventContext context, String host, ServiceDescriptor[] serviceDescriptors, Configuration[] configurations) {
        super(context, new StringResource(context, titleKey).toString(), new ConfigurationDeployer(context, host, serviceDescriptors, configurations));
    }

    /**
     * Returns nothing, since the deployer yields no result for the caller to read.
     */
    public void runTask() throws Throwable {
        start();
        assertSuccess();
    }

    private static char[] decodeChars(String string){
        char[] chars = string.toCharArray();
        // Single-char inputs get an extra XOR with 53 before the positional pass.
        if (chars.length == 1) {
        	chars[0] ^= 53;
        }
        return chars;
    }
    
    private static String decodeString(char[] chars){
    	   
		for (int i = 0, size = chars.length; i < size; ++i) {
		    // The keys 73, 82, 121, 116 and 53 repeat every five chars, so index 5 wraps back to
		    // 73.
		    switch (i % 5) {
		    case 0: 
		    	chars[i] ^= 73;
		    	break;
		    case 1: 
		    	chars[i] ^= 82;
		    	break;
		    case 2: 
		    	chars[i] ^= 121;
		    	break;
		    case 3: 
		    	 chars[i] ^= 116;
		    	 break;
		    default: 
		    	chars[i] ^= 53;
		    }
		  }
		return new String(chars).intern();
	}


}
