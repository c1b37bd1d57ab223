/*
 * Edits the parameters of one workflow action class as a scrollable column of property editors,
 * and converts them to and from an ActionContext. The editors are built lazily by loadContent(),
 * which saveContent, both context accessors and isCorrect call first. They come from the property
 * descriptors of a freshly created instance of the action class, and each descriptor is turned
 * into an editor by dispatching a PropertyEditEvent. Editors are matched to context parameters by
 * name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ConfigurationPanel extends ActionPanel {

	private static final String errorTitle = xorDecode(toXorChars(""));

	private final Class actionClass;
	private final JPanel editorPanel;
	private final Logger logger;

	/**
	 * Null until loadContent() runs; afterwards it holds one panel per descriptor that produced an
	 * editor, in descriptor order.
	 */
	private AbstractPropertyPanel[] editors;

	public ConfigurationPanel(EventContext context, Class actionClass,
			boolean isLoaded) {
		super(context, isLoaded);

		Assert.notNull(actionClass);

		this.actionClass = actionClass;
		this.setLayout(new BorderLayout());

		editorPanel = createEditorPanel();
		this.add(new JScrollPane(editorPanel), strings[2]);

		logger = Logger.getLogger(strings[1]);
	}

	@Override
	public void loadContent() {
		// The null check makes repeated calls harmless, so the editors are never added to the
		// panel twice.
		if (editors == null) {
			editors = createEditors();
			editorPanel.add(UITools.createVerticalPanel(editors), strings[3]);

			// Invalidated so the layout is recomputed now that the editor column has been added
			// after construction.
			this.invalidate();
		}
	}

	@Override
	public void saveContent() {
		loadContent();

		for (int i = 0; i < editors.length; i++) {
			editors[i].clear();

			if (AbstractPropertyPanel.instanceCount != 0) {
				break;
			}
		}
	}

	@Override
	public ActionContext getActionContext() {
		loadContent();

		ActionContext result = new ActionContext();
		result.setActionClass(actionClass);

		for (int i = 0; i < editors.length; i++) {
			AbstractPropertyPanel editor = editors[i];
			result.setParameter(editor.getName(), editor.getValue());

			if (AbstractPropertyPanel.instanceCount != 0) {
				break;
			}
		}
		return result;
	}

	@Override
	public void setActionContext(ActionContext context) {
		loadContent();

		// A context for a different action class fails this assertion before any editor is
		// touched.
		Assert.areEqual(context.getActionClass(), actionClass, strings[0]);

		String[] parameters = context.getParameters();
		for (int i = 0; i < parameters.length; i++) {
			String parameter = parameters[i];

			AbstractPropertyPanel editor = findEditor(parameter);
			if (editor != null) {
				editor.setValue(context.getParameter(parameter));
			}
			if (AbstractPropertyPanel.instanceCount != 0) {
				break;
			}
		}
	}

	public boolean isCorrect() {
		loadContent();

		// Stops at the first editor whose verify() throws; its message is shown in a notification
		// and false is returned, so later editors are not checked.
		try {
			for (int i = 0; i < editors.length; i++) {
				editors[i].verify();

				if (AbstractPropertyPanel.instanceCount != 0) {
					break;
				}
			}
			return true;
		} catch (VerificationException e) {
			new Notification(context, errorTitle, e.getMessage()).show();
		}
		return false;
	}

	public String toString() {
		String name = actionClass.getName();
		return name.substring(name.lastIndexOf("") + 1).replaceAll(strings[6],
				strings[4]).replaceAll(strings[7], strings[5]);
	}

	/**
	 * A descriptor whose PropertyEditEvent ends in HandleException is logged as a warning and left
	 * out, so the array can be shorter than the descriptor list.
	 */
	private AbstractPropertyPanel[] createEditors() {
		PropertyDescriptor[] descriptors = loadPropertyDescriptors();
		List result = new ArrayList();

		for (int i = 0; i < descriptors.length; i++) {
			PropertyDescriptor descriptor = descriptors[i];
			try {
				AbstractPropertyPanel editor = new PropertyEditEvent(context,
						descriptor).dispatch().getEditor();

				result.add(editor);
				restrictDisabledProperty(descriptor, editor);
			} catch (HandleException e) {
				logger.log(Level.WARNING, strings[9] + descriptor + strings[8]);
			}
			if (AbstractPropertyPanel.instanceCount != 0) {
				break;
			}
		}
		return (AbstractPropertyPanel[]) result.toArray(new AbstractPropertyPanel[result
				.size()]);
	}

	private PropertyDescriptor[] loadPropertyDescriptors() {
		try {
			// newInstance() needs an accessible no-argument constructor; any exception here,
			// including a failed cast to AbstractAction, yields an empty descriptor list and so a
			// panel with no editors.
			AbstractAction action = (AbstractAction) actionClass.newInstance();
			PropertyDescriptor[] result = action.getPropertyDescriptors();
			// A null descriptor array is treated like an empty one.
			return result != null ? result : new PropertyDescriptor[] {};
		} catch (Exception ignore) {
			return new PropertyDescriptor[] {};
		}
	}

	private JPanel createEditorPanel() {
		JPanel result = new JPanel(new BorderLayout());
		result.setBorder(UITools.createRecommendedBorder());
		return result;
	}

	private AbstractPropertyPanel findEditor(String name) {
		for (int i = 0; i < editors.length; i++) {
			AbstractPropertyPanel editor = editors[i];
			// Scans linearly and compares names exactly, including case; it returns the first
			// match, or null.
			if (editor.getName().equals(name)) {
				return editor;
			}
			if (AbstractPropertyPanel.instanceCount != 0) {
				break;
			}
		}
		return null;
	}

    static {
        // Fills the shared strings table used for layout constraints, the logger name, messages
        // and the toString replacements; it runs at class initialisation, before any constructor
        // reads it.
        final String[] values = new String[10];
        values[0] = xorDecode(toXorChars(""));
        values[1] = xorDecode(toXorChars(""));
        values[2] = xorDecode(toXorChars(""));
        values[3] = xorDecode(toXorChars(""));
        values[4] = xorDecode(toXorChars(""));
        values[5] = xorDecode(toXorChars(""));
        values[6] = xorDecode(toXorChars(""));
        values[7] = xorDecode(toXorChars(""));
        values[8] = xorDecode(toXorChars(""));
        values[9] = xorDecode(toXorChars(""));
        strings = values;
    }

    /**
     * Turns the literal into a char array; a one-char literal gets an extra XOR on its only char
     * before xorDecode runs.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 14);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5, then returns the
     * interned string.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            int key;
            switch(i % 5) {
            case 0:
                key = 61;
                break;
            case 1:
                key = 15;
                break;
            case 2:
                key = 31;
                break;
            case 3:
                key = 111;
                break;
            default:
                key = 14;
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

	private static final String[] strings;
}
