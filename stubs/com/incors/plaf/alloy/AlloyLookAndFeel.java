// Stand-in for the Alloy look and feel (com.incors.plaf.alloy), which no registry serves:
// a plain look and feel that hands on to Swing's own Metal look and feel. Called members only.
package com.incors.plaf.alloy;

import java.util.Properties;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyLookAndFeel extends MetalLookAndFeel {
    private static final Properties properties = new Properties();

    /**
     * The properties are kept but never read in this stub, so they change nothing, unlike Alloy,
     * which reads them.
     */
    public static void setProperty(String name, String value) {
        properties.setProperty(name, value);
    }

    public void setTheme(AlloyTheme theme, boolean update) throws UnsupportedLookAndFeelException {
        setCurrentTheme(theme);
        if (update) {
            UIManager.setLookAndFeel(this);
        }
    }
}
