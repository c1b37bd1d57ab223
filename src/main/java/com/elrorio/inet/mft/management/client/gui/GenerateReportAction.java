/*
 * An action that asks a ReportTask for one domain's reports and replaces the given model's
 * contents with them. It uses runAndWait, so the model is updated only after a result comes back.
 * Any Throwable from the task or from the model update is fired as an ErrorEvent in the action's
 * context instead of escaping actionPerformed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class GenerateReportAction extends ContextAction
{
  private final ReportTableModel reportSink;
  private final String domainName;
  private static final String nameKey = decodeChars(toCharBuffer(""));
  private static final String descriptionKey = decodeChars(toCharBuffer(""));

  public GenerateReportAction(EventContext context, String domainName, ReportTableModel reportSink)
  {
    super(context, nameKey, descriptionKey);

    // Both arguments are rejected here if null, so actionPerformed does no null checks.
    Assert.notNull(reportSink);
    this.reportSink = reportSink;

    Assert.notNull(domainName);
    this.domainName = domainName;
  }

  public void actionPerformed(ActionEvent ev)
  {
    try
    {
      Report[] reports = new ReportTask(context, domainName).runAndWait().getReports();
      // Not reached when the task fails, so the rows already shown stay as they were.
      reportSink.setReports(reports);
    }
    catch (Throwable t)
    {
      new ErrorEvent(context, t, true).fire();
    }
  }



// Decodes an obfuscated string constant
private static char[] toCharBuffer(String buffer) {
	// Only a one-character input gets the extra XOR with 'I'.
	char[] chars = buffer.toCharArray();
	if (chars.length == 1) {
		chars[0] = (char)(chars[0] ^ 'I');
	}
	return chars;
}

private static String decodeChars(char[] chars) {
	// Each char is XORed with the key for index mod 5. For example, index 3 uses key 102. The
	// result is interned.
	for (int i = 0, len = chars.length; i < len; i++) {
		int key;
		switch (i % 5) {
			case 0: key = 59; break;
			case 1: key = 68; break;
			case 2: key = 117; break;
			case 3: key = 102; break;
			default: key = 73; break;
		}
		chars[i] = (char)(chars[i] ^ key);
	}
	return new String(chars).intern();
}
}
