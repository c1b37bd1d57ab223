/*
 * Long-running service task that runs an ExtendedCommand built from an id and an argument string,
 * under a title looked up through StringResource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ExtendedCommand;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ExecuteTask extends ServiceLongTask {

  private static final String titleKey = decodeString(decodeChars(""));

  public ExecuteTask(EventContext context, String id, String args) {
    // The title is resolved from the context's string resources when the task is constructed, not
    // when it runs.
    super(context, new StringResource(context, titleKey).toString(),
        new ExtendedCommand(context, id, args));
  }

  /**
   * Calls start and then assertSuccess in that order; runTask declares Throwable, so whatever
   * either call throws reaches the caller uncaught.
   */
  public void runTask() throws Throwable {
    start();
    assertSuccess();
  }
  
  private static char[] decodeChars(String s) {
    char ch[] = s.toCharArray();
    if(ch.length == 1)
    {
      char _tmp = ch[0];
      ch[0] = (char)(_tmp ^ 3);
    }
    return ch;
  }

  // XOR-decodes an obfuscated string with a five-key cycle
  private static String decodeString(char ach[])
  {
    for(int i = ach.length; --i >= 0;)
    {
      char c = ach[i];
      int j;
      switch(i % 5)
      { 
      case 0: 
        j = 88;
        break; 
      case 1: 
        j = 12;
        break; 
      case 2: 
        j = 10;
        break; 
      case 3: 
        j = 106;
        break; 
      default: 
        j = 3;
        break;
      }
      ach[i] = (char)(c ^ j);
    }

    return (new String(ach)).intern();
  }
}
