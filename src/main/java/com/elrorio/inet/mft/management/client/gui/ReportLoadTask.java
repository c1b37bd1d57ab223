/*
 * Generates a report as a long-running task and keeps what the UI needs to show it. execute
 * dispatches a ReportEvent and stores the output directory, the list of output files and a
 * HelpDialog opened on the main output file's URL. The getters return null until execute has
 * completed. runAndWait starts the task, calls assertSuccess and returns the task so the getters
 * can be chained. onDone shows a notification with the error text whenever an error was recorded.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.export.ReportEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;

import java.io.File;
import java.net.URL;

final class ReportLoadTask extends LongTask {
	private static final String title = decode(toChars(""));

	/**
	 * The title key is resolved through StringResource for this context before the base class is
	 * built. The report must not be null; the context is not checked.
	 */
	public ReportLoadTask(EventContext context, Report report) {
		super(new StringResource(context, title).toString(), true);
		this.context = context;
		Assert.notNull(report);
		this.report = report;
	}

	public File getOutputDir() {
		return outputDir;
	}

	public HelpDialog getReportView() {
		return reportView;
	}

    public File[] getOutputFiles() {
        return outputFiles;
    }

    /**
     * Returning this allows calls such as new ReportLoadTask(context,
     * report).runAndWait().getReportView().
     */
    public ReportLoadTask runAndWait() throws Throwable {
		start();
		assertSuccess();
		return this;
	}

	@Override
	protected void execute() throws Exception {
        ReportEvent event = new ReportEvent(context, report).dispatch();
        // The directory is taken from the main output file, so all results are expected alongside
        // it.
        outputDir = event.getOutputFile().getParentFile();
        outputFiles = event.getOutputFiles();
        URL url = event.getOutputFile().toURL();
		reportView = new HelpDialog(context, url);
	}

    @Override
    protected void onDone() {
		// The base handling runs first, and then the recorded error, if any, is shown using
		// labels[1] and labels[0] with a final argument of 0.
		super.onDone();
		if (error != null) {
			new Notification(context, labels[1], labels[0], 0).show(error.toString());
		}
	}

    // first step of decoding the masked string constants
    private static char[] toChars(String s) {
        // Only a one-character input is XORed with 0x1a before decode; longer inputs pass through
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    // second step of decoding the masked string constants
    private static String decode(char[] chars) {
        // Per-position XOR with keys cycling through 108, 108, 79, 66 and 26; index 8 uses 8 % 5 =
        // 3, so key 66.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    private static final String labels[] = new String[]{
      decode(toChars("")),
      decode(toChars("")),
    };
    
	private final EventContext context;
	private final Report report;
	private File[] outputFiles;
    private File outputDir;
	private HelpDialog reportView;
}
