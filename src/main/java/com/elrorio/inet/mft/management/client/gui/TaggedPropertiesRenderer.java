/*
 * List cell renderer for TaggedProperties values. DefaultListCellRenderer first sets colours and
 * borders, then the text is replaced and the icon removed. The text is a localized label when the
 * tag is empty, otherwise the display name if it is non-empty, otherwise the tag. Values of other
 * types render as DefaultListCellRenderer leaves them.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class TaggedPropertiesRenderer extends DefaultListCellRenderer {

    public TaggedPropertiesRenderer(EventContext context) {
        // The empty-tag label is resolved once, for each renderer instance.
        emptyTagText = new StringResource(context, TaggedPropertiesRenderer.label).toString();
    }

    @Override
    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean selected,
        boolean focused
    ) {

        // DefaultListCellRenderer returns the renderer itself, so the setText and setIcon calls
        // below change the component being returned.
        Component returnValue = super.getListCellRendererComponent(
            list,
            value,
            index,
            selected,
            focused
        );

        if (value instanceof TaggedProperties) {
            TaggedProperties properties = (TaggedProperties) value;
            setText(displayTextOf(properties));
            setIcon(null);
        }

        return returnValue;
    }

    private String displayTextOf(TaggedProperties properties) {
        // Tag "" shows emptyTagText even when a display name is set. A tag of "ftp" with an empty
        // display name shows "ftp". getDisplayName must not return null.
        return hasEmptyTag(properties) ? emptyTagText : (properties.getDisplayName().length() != 0) ? properties.getDisplayName() : properties.getTag();
    }

    private boolean hasEmptyTag(TaggedProperties properties) {
        return "".equals(properties.getTag());
    }

    private final String emptyTagText;
    private static final String label = TaggedPropertiesRenderer.decodeString(
        TaggedPropertiesRenderer.decodeChars("")
    );

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 94;
        }

        return chars;
    }

    // XOR-decodes a string constant
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // Five-position repeating key: index 2 uses 6; a one-character input is first XORed
            // with 94 in decodeChars.
            chars[i] ^= (i % 5 == 0) ? 64 : (i % 5 == 1) ? 34 : (i % 5 == 2) ? 6 : (i % 5 == 3) ? 26 : 94;
        }

        return new String(chars).intern();
    }
}
