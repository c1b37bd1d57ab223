package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.ResourcedText;

import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JComponent;

public class ComponentTree$CommonItem implements ComponentTree$Item {

    private final String name;

    private final ResourcedText text;

    private final Icon icon;

    private final JComponent component;

    private static final String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public ComponentTree$CommonItem(
        String name,
        ResourcedText text,
        Icon icon,
        JComponent component) {
        Assert.notNull(name);
        this.name = name;

        Assert.notNull(text);
        this.text = text;

        this.icon = icon;

        Assert.notNull(component);
        this.component = component;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text.getValue();
    }

    public Icon getIcon() {
        return icon;
    }

    public Icon getExpandedIcon() {
        return icon;
    }

    public JComponent getComponent() {
        return component;
    }

    public void setLocale(Locale locale) {
        text.setLocale(locale);
    }

    @Override
    public String toString() {
        return strings[2] + name + '\'' +
            strings[1] + text +
            strings[3] + icon +
            strings[0] + component + "";
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            c[0] ^= 0x32;
        }
        return c;
    }

    // XOR-decodes an encoded string literal with a repeating five-value key
    private static String decodeString(char[] c) {
        for (int j = 0; j < c.length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 50;
                    break;
            }
            c[j] ^= key;
        }
        return new String(c).intern();
    }
}
