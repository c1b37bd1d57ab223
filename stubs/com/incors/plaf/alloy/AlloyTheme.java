// Stand-in for the Alloy look and feel's theme (com.incors.plaf.alloy), which no registry serves:
// a theme of Swing's own Metal look and feel. Called members only.
package com.incors.plaf.alloy;

import javax.swing.plaf.metal.DefaultMetalTheme;

public class AlloyTheme extends DefaultMetalTheme {
}
