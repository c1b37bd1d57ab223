/*
 * Checks the property editors that the client's editor handlers supply. A context gets the five
 * handlers, and a PropertyEditEvent dispatched on it for a PropertyDescriptor yields an
 * AbstractPropertyPanel whose class matches the field type. Each panel is then driven through
 * setValue, getValue, clear and verify, where verify reports a required but empty value by
 * throwing VerificationException. Every test builds its own context through client, so no handler
 * state carries from one test to the next.
 */
package com.elrorio.inet.mft.management.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.FieldType;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.MemoField;

import org.junit.jupiter.api.Test;

class PropertyEditorsTest {

    /** The editor handlers as the client's start binds them. */
    private static CommonEventContext client() {
        // The handler instances are not kept, so only what their constructors register with the
        // context takes part in the later dispatches.
        CommonEventContext context = new CommonEventContext();
        new IntegerFieldHandler(context);
        new MemoFieldDecorator(context);
        new StringFieldEditHandler(context);
        new BrowseFieldHandler(context);
        new ChoiceFieldDecorator(context);
        return context;
    }

    /**
     * Builds a descriptor from the name, required flag and field type, dispatches the edit event
     * for it, and returns the editor panel the handling left on the event.
     */
    private static AbstractPropertyPanel editor(CommonEventContext context, String name, boolean required, FieldType type) {
        return new PropertyEditEvent(context, new PropertyDescriptor(name, required, type)).dispatch().getEditor();
    }

    @Test
    void eachFieldTypeGetsItsEditorWhichHoldsTheValue() {
        CommonEventContext context = client();

        // The first IntegerField argument, 21, is what the new panel reads back before any
        // setValue; panel values are always handled as strings.
        AbstractPropertyPanel port = editor(context, "port", true, new IntegerField(21, 1, 65535, 1));
        assertTrue(port instanceof IntegerFieldPanel);
        assertEquals("21", port.getValue());
        port.setValue("2121");
        assertEquals("2121", port.getValue());

        AbstractPropertyPanel body = editor(context, "body", false, new MemoField());
        assertTrue(body instanceof MemoEditor);
        body.setValue("line 1\nline 2");
        assertEquals("line 1\nline 2", body.getValue());

        AbstractPropertyPanel host = editor(context, "host", true, new StringField());
        assertTrue(host instanceof StringFieldEditor);
        host.setValue("ftp.example.org");
        assertEquals("ftp.example.org", host.getValue());
    }

    @Test
    void booleanPropertyGetsItsEditorStartingAtTheFieldsDefault() {
        CommonEventContext context = client();

        AbstractPropertyPanel passive = editor(context, "passive", false, new BooleanField(true));
        assertTrue(passive instanceof BooleanPropertyPanel);
        assertEquals("true", passive.getValue());
        passive.setValue("false");
        assertEquals("false", passive.getValue());
        // clear restores the field's default, true here, rather than an empty value, so after
        // setting false the value reads true again.
        passive.clear();
        assertEquals("true", passive.getValue());
    }

    @Test
    void unknownFieldTypeHasNoEditor() {
        // An anonymous FieldType with no members of its own, which none of the bound handlers
        // takes, so the editor lookup ends in HandleException.
        assertThrows(HandleException.class, () -> editor(client(), "x", false, new FieldType() {}));
    }

    @Test
    void requiredPropertyLeftEmptyIsRefusedByTheVerifier() throws VerificationException {
        CommonEventContext context = client();
        AbstractPropertyPanel host = editor(context, "host", true, new StringField());

        // The outcome depends on both the required flag and the value: the required host fails
        // while empty and passes once set, while the optional note passes while empty.
        assertThrows(VerificationException.class, host::verify);
        host.setValue("ftp.example.org");
        host.verify();

        AbstractPropertyPanel note = editor(context, "note", false, new StringField());
        note.verify();
    }

    @Test
    void requiredChoiceWithNoVariantsReadsEmptyAndIsRefusedByTheVerifier() {
        // With no variants to pick from, the choice editor reads as an empty string, and that
        // counts as empty for a required property.
        AbstractPropertyPanel key = editor(client(), "key", true, new ChoiceField(new String[0]));

        assertEquals("", key.getValue());
        assertThrows(VerificationException.class, key::verify);
    }

    @Test
    void choiceWithNoVariantsIsCleared() {
        AbstractPropertyPanel key = editor(client(), "key", false, new ChoiceField(new String[0]));

        key.clear();
        assertEquals("", key.getValue());
    }
}
