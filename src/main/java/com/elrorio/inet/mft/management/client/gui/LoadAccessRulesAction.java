/*
 * For one host, runs a MonitorsLoadTask through a TaskPerformer whose title comes from a resource,
 * then passes the loaded monitors to a DirectoryMonitorTableModel. Errors from running the task or
 * updating the model are reported as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.MonitorsLoadTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

public class LoadAccessRulesAction extends ContextAction {

    private static final String taskTitleKey = decodeChars(toCharBuffer(""));
    private static final String name = decodeChars(toCharBuffer(""));
    private static final String tooltip = decodeChars(toCharBuffer(""));
    
	/**
	 * Receives the monitor list after each run that does not throw.
	 */
	private final DirectoryMonitorTableModel rulesTarget;
    private final String host;

    public LoadAccessRulesAction(EventContext context, String host, DirectoryMonitorTableModel rulesTarget) {
        super(context, name, tooltip);
        Assert.notNull(rulesTarget);
        this.rulesTarget = rulesTarget;
        Assert.notNull(host);
        this.host = host;
    }

    public void actionPerformed(ActionEvent e) {
        // A new task is created on every invocation, so each run fetches its own data.
        MonitorsLoadTask task = new MonitorsLoadTask(context, host);
        try {
            // The monitors are read right after start returns. If start throws, setMonitors is
            // skipped and the model keeps its previous contents.
            new TaskPerformer(new StringResource(context, taskTitleKey).toString(), true, new AbstractTask[]{task}).start();
            rulesTarget.setMonitors(task.getMonitors());
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

	private static char[] toCharBuffer(String string) {
	    char[] chars = string.toCharArray();
	    // Single-char inputs get an extra XOR with 66 before the positional pass.
	    if (chars.length == 1) {
	    	chars[0] ^= 66;
	    }
	    return chars;
	}

	private static String decodeChars(char[] chars) {
	    for (int i = 0, size = chars.length; i < size; ++i) {
	      // The keys 24, 32, 84, 87 and 66 cycle by index mod 5.
	      switch (i % 5) {
	      case 0: 
	    	  chars[i] ^= 24;
	    	  break;
	      case 1:  
	    	  chars[i] ^= 32;
	    	  break;
	      case 2: 
	    	  chars[i] ^= 84;
	    	  break;
	      case 3: 
	    	  chars[i] ^= 87;
	    	  break;
	      default: 
	    	  chars[i] ^= 66;
	      }
	    }
	    return new String(chars).intern();
	 }
	
}
