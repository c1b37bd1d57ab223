/*
 * Button action that checks the descriptor editor's input, runs a TestLogServiceTask on the edited
 * service descriptor and waits for it, then reports the outcome. Success shows a notification and
 * any failure fires an ErrorEvent. The name and text for the action are passed to ContextAction at
 * construction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

/**
 * Action that runs a task for the edited service descriptor.
 */
public final class ServiceInstallAction extends ContextAction {

	private static final String nameTitle;
	private static final String nameText;
	private static final String successMessage = decodeChars(toCharBuffer(""));
	private static final String errorTitle;

	public static int state;

    static {
        nameTitle = decodeChars(toCharBuffer(""));
        nameText = decodeChars(toCharBuffer(""));
        errorTitle = decodeChars(toCharBuffer(""));
    }

	private final ServiceDescriptorEditor2 editor;

	public ServiceInstallAction(EventContext eventContext,
			ServiceDescriptorEditor2 editor) {
		super(eventContext, nameTitle, nameText);
		Assert.notNull(editor);
		this.editor = editor;
	}

	/**
	 * Runs the task for the edited descriptor and shows a notification.
	 * @param e event
	 */
	public void actionPerformed(ActionEvent e) {
		// Invalid input, or a null descriptor, ends the action without running the task or
		// reporting anything here.
		if (!editor.isCorrect()) {
			return;
		}
		ServiceDescriptor descriptor = editor.getDescriptor();
		if (descriptor == null) {
			return;
		}
		try {
			TestLogServiceTask task = new TestLogServiceTask(
					context, descriptor);
			task.startAndWait();

			// Shown only when startAndWait() returns without throwing.
			new Notification(context, errorTitle, successMessage,
					1).show();
		} catch (Throwable e1) {
			// Catches Throwable, so errors as well as exceptions from the task end up in the
			// ErrorEvent.
			new ErrorEvent(context, e1, true).fire();
		}
	}

    /**
     * Converts the literal to a char array, XORing a lone char once more.
     */
    private static char[] toCharBuffer(String s) {
        char[] buff = s.toCharArray();
        if (buff.length == 1) {
            buff[0] = (char)(buff[0] ^ 37);
        }

        return buff;
    }

    /**
     * XORs each char in place with a key cycled by index modulo 5 and returns the interned string.
     */
    private static String decodeChars(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            int key;
            switch(i % 5) {
            case 0:
                key = 91;
                break;
            case 1:
                key = 102;
                break;
            case 2:
                key = 118;
                break;
            case 3:
                key = 18;
                break;
            default:
                key = 37;
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
