/*
 * Builds a scrollable editor for one workflow action class, with one property editor per
 * descriptor that a fresh instance of that class reports. Editors are built lazily. loadContent
 * creates them once, and every public accessor calls it first, so getActionContext,
 * setActionContext, isCorrect and saveContent work even if the panel was never shown. Before each
 * editor is made, choice fields for certain property names get their variants from the PGP
 * keystore loaded through KeystoreSettings. Values move between the editors and an ActionContext,
 * keyed by each editor's name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class ActionEditorPanel extends ActionPanel {

    /**
     * Thirteen strings filled by the static initializer. They serve as layout constraints, as
     * property names matched in createEditors, as alias prefixes, as an assertion message and as
     * replacement patterns in toString.
     */
    private final static String[] labels = new String[13];

    /**
     * actionClass must be non-null. The content panel is created here but stays empty until
     * loadContent runs.
     */
    protected ActionEditorPanel(EventContext context, Class actionClass, boolean editable) {
        super(context, editable);
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
        setLayout(new BorderLayout());
        // createPanel is overridable, so a subclass can supply its own container before any
        // editors are added to it.
        contentPanel = createPanel();
        add(new JScrollPane(contentPanel), labels[7]);
    }

    @Override
    public void loadContent() {
        // Any non-null array counts as loaded, including the empty one returned after a failed
        // createEditors, so editors are built at most once per panel.
        if (editors != null) {
            return;
        }
        editors = createEditors();
        contentPanel.add(UITools.createVerticalPanel(editors), labels[8]);
        // Marks the layout stale so the newly added editor panel is sized on the next validation.
        invalidate();
    }

    @Override
    public void saveContent() {
        // Guarantees the editors exist, then resets every editor's value through clear.
        loadContent();
        for (int i = 0; i < editors.length; i++) {
            AbstractPropertyPanel editor = editors[i];
            editor.clear();
        }
    }

    @Override
    public ActionContext getActionContext() {
        loadContent();
        // A new context is built on every call. Each editor contributes one parameter under its
        // name, so if two editors share a name, only the later value remains.
        ActionContext context = new ActionContext();
        context.setActionClass(actionClass);
        for (int i = 0; i < editors.length; i++) {
            AbstractPropertyPanel editor = editors[i];
            context.setParameter(editor.getName(), editor.getValue());
        }

        return context;
    }

    @Override
    public void setActionContext(ActionContext context) {
        // The context must belong to the same action class as this panel; otherwise the assertion
        // fails before any editor is touched.
        Assert.areEqual(context.getActionClass(), actionClass, labels[6]);
        loadContent();
        for (int i = 0; i < editors.length; i++) {
            AbstractPropertyPanel editor = editors[i];
            editor.setValue(context.getParameter(editor.getName()));
        }
    }

    /**
     * Verifies editors in order and stops at the first VerificationException. Its message is shown
     * in a notification titled errorTitle and the method returns false. It returns true only when
     * every editor passes, which includes the case of no editors.
     */
    public boolean isCorrect() {
        loadContent();
        try {
            for (int i = 0; i < editors.length; i++) {
                editors[i].verify();
            }
            return true;
        } catch (VerificationException exception) {
            new Notification(context, errorTitle, exception.getMessage()).show();
        }
        return false;
    }

    @Override
    public String toString() {
        String clsName = actionClass.getName();
        clsName = clsName.substring(clsName.lastIndexOf("") + 1);
        clsName = clsName.replaceAll(labels[12], labels[10]);
        clsName = clsName.replaceAll(labels[11], labels[9]);
        return clsName;
    }

    protected JPanel createPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Any Throwable while loading descriptors, reading the keystore or building editors is
     * reported by firing an ErrorEvent, and the method falls through to return an empty array. The
     * panel then shows no editors instead of failing.
     */
    protected AbstractPropertyPanel[] createEditors() {
        try {
            PropertyDescriptor descriptors[] = loadDescriptors(actionClass);
            AbstractPropertyPanel editors[] = new AbstractPropertyPanel[descriptors.length];
            // The keystore is read once per call. Secret aliases feed two property names, and the
            // combined public-plus-secret list feeds two others.
            KeystoreSettings settings = KeystoreSettings.load(context);
            PgpKeystore keystore = settings.getPgpKeystore();
            String secretAliases[] = keystore.getSecretAliases();
            String aliases[] = buildKeystoreAliases(keystore);
            for (int i = 0; i < descriptors.length; i++) {
                PropertyDescriptor descriptor = descriptors[i];
                String name = descriptor.getPropertyName();
                // Each matched property is cast to ChoiceField. A different field type raises
                // ClassCastException, which the catch below turns into an error event and an empty
                // editor list.
                if (name.equals(labels[3]) || name.equals(labels[2])) {
                    ChoiceField field = (ChoiceField) descriptor.getFieldType();
                    field.setVariants(secretAliases);
                } else if (name.equals(labels[1])) {
                    ChoiceField field = (ChoiceField) descriptor.getFieldType();
                    field.setVariants(aliases);
                } else if (name.equals(labels[0])) {
                    ChoiceField field = (ChoiceField) descriptor.getFieldType();
                    field.setVariants(aliases);
                }
                // The editor comes from dispatching a PropertyEditEvent, so whichever handler
                // answers decides the component. restrictDisabledProperty is then applied to that
                // editor.
                editors[i] = new PropertyEditEvent(context, descriptor).dispatch().getEditor();
                restrictDisabledProperty(descriptor, editors[i]);
            }

            return editors;
        } catch (Throwable t) {
            ErrorEvent event = new ErrorEvent(context, t, true);
            event.fire();
        }
        return new AbstractPropertyPanel[0];
    }

    /**
     * Lists public aliases first, each with one prefix, then secret aliases with another prefix.
     * An alias present in both lists appears twice, once with each prefix. An empty keystore gives
     * an empty array.
     */
    private String[] buildKeystoreAliases(PgpKeystore keystore) {
        List aliases = new ArrayList();
        String publicAliases[] = keystore.getPublicAliases();
        for (int i = 0; i < publicAliases.length; i++) {
            aliases.add(labels[5] + publicAliases[i]);
        }

        String secretAliases[] = keystore.getSecretAliases();
        for (int i = 0; i < secretAliases.length; i++) {
            aliases.add(labels[4] + secretAliases[i]);
        }

        return (String[]) aliases.toArray(new String[aliases.size()]);
    }

    /**
     * Instantiates the class through its no-argument constructor only to read descriptors. Any
     * exception, or a null result, gives an empty array, which leads to a panel with no editors.
     */
    protected PropertyDescriptor[] loadDescriptors(Class actionClass) {
        try {
            AbstractAction action = (AbstractAction) actionClass.newInstance();
            PropertyDescriptor descriptors[] = action.getPropertyDescriptors();
            return descriptors != null ? descriptors : new PropertyDescriptor[0];
        } catch (Exception ignore) {
            return new PropertyDescriptor[0];
        }
    }

    /**
     * Linear search by property name that returns the first match, or null when none matches. name
     * must be non-null, since equals is called on it.
     */
    protected PropertyDescriptor findDescriptor(String name, PropertyDescriptor descriptors[]) {
        for (int i = 0; i < descriptors.length; i++) {
            PropertyDescriptor d = descriptors[i];
            if (name.equals(d.getPropertyName())) {
                return d;
            }
        }
        return null;
    }

    /**
     * A single-character array is XORed once with 7 before xorDecode applies its own key. Arrays
     * of any other length are returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            int i = 0;
            ac[i] ^= 7;
        }
        return ac;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String xorDecode(char[] ac) {
        // Works in place on the given array, picking each character's key by its position modulo
        // 5. The result is interned, so equal strings share one instance.
        char[] ac1 = ac;
        int k = 0;
        for (int l1 = ac1.length; l1 > k; k++) {
            char[] ac2 = ac1;
            int l = k;
            int i2 = ac2[l];
            int j1;
            switch (k % 5) {
                case 0:
                    j1 = 52;
                    break;

                case 1:
                    j1 = 78;
                    break;

                case 2:
                    j1 = 35;
                    break;

                case 3:
                    j1 = 84;
                    break;

                default:
                    j1 = 7;
                    break;
            }
            ac2[l] = (char) (i2 ^ j1);
        }

        return (new String(ac1)).intern();
    }

    static {
        // Runs when the class loads, so labels is filled before any constructor or method reads
        // it.
        labels[0] = xorDecode(toXorChars(""));
        labels[1] = xorDecode(toXorChars(""));
        labels[2] = xorDecode(toXorChars(""));
        labels[3] = xorDecode(toXorChars(""));
        labels[4] = xorDecode(toXorChars(""));
        labels[5] = xorDecode(toXorChars(""));
        labels[6] = xorDecode(toXorChars(""));
        labels[7] = xorDecode(toXorChars(""));
        labels[8] = xorDecode(toXorChars(""));
        labels[9] = xorDecode(toXorChars(""));
        labels[10] = xorDecode(toXorChars(""));
        labels[11] = xorDecode(toXorChars(""));
        labels[12] = xorDecode(toXorChars(""));
    }

    private static final String errorTitle = xorDecode(toXorChars(""));
    private final Class actionClass;
    private final JPanel contentPanel;
    /**
     * Null until loadContent runs and never null afterwards.
     */
    private AbstractPropertyPanel editors[];
    public static boolean skipLoop;



}
