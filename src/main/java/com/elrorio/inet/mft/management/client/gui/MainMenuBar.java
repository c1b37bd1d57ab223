/*
 * Menu bar for the domains frame, with two menus. The constructor creates each action once from
 * the frame and its EventContext. It then builds the first menu with eight items in separated
 * groups and the second with two items, all in a plain font. Menu titles and mnemonics are looked
 * up as string resources whose keys are held in static fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

final class MainMenuBar extends JMenuBar {
    private static final String menuTitle;
    private static final String menuMnemonic;
    private final AddDomainAction firstAction;
    private final ExecuteAction secondAction;
    private final StartSessionAction thirdAction;
    private final FourthMenuAction fourthAction;
    private final LoadDomainsAction fifthAction;
    private final SelectClientsAction sixthAction;
    private final ConfigureManagerAction seventhAction;
    private final EighthMenuAction eighthAction;
    private final OpenDialogAction ninthAction;
    private final HelpAction tenthAction;
    /**
     * These two field initializers run before the static block below, because static initializers
     * execute in source order. All four keys use the same decodeChars and decode pair.
     */
    private static final String toolsTitle = decode(decodeChars(""));
    private static final String toolsMnemonic = decode(decodeChars(""));
    
    static {
        char[] charBuffer;
        charBuffer = decodeChars("");
        menuMnemonic = decode(charBuffer);
        charBuffer = decodeChars("");
        menuTitle = decode(charBuffer);
    }
    
    
    /**
     * All actions are created before either menu is built, because both create methods read the
     * action fields. Several actions also take the frame itself, not just its EventContext.
     */
    public MainMenuBar(DomainsFrame frame) {
        super();
        
        firstAction = new AddDomainAction(frame.getEventContext(), frame);
        secondAction = new ExecuteAction(frame.getEventContext(), frame);
        thirdAction = new StartSessionAction(frame.getEventContext(), frame);
        fourthAction = new FourthMenuAction(frame.getEventContext(), frame);
        fifthAction = new LoadDomainsAction(frame);
        sixthAction = new SelectClientsAction(frame.getEventContext(), frame);
        seventhAction = new ConfigureManagerAction(frame);
        eighthAction = new EighthMenuAction(frame.getEventContext());
        ninthAction = new OpenDialogAction(frame.getEventContext());
        tenthAction = new HelpAction(frame.getEventContext());
        
        add(createFileMenu(frame.getEventContext()));
        add(createToolsMenu(frame.getEventContext()));
    }

    /**
     * Separators split the items into groups: the first action alone, the second to fourth, the
     * fifth alone, the sixth and seventh, then the eighth. Each font is derived from the item's
     * current one with only the style changed to plain, so family and size stay the same.
     */
    private JMenu createFileMenu(EventContext ctx) {
        JMenu menu = new JMenu(new StringResource(ctx, menuTitle).toString());
        // Only the first character of the resolved mnemonic text is used, so that resource must
        // not resolve to an empty string.
        menu.setMnemonic(new StringResource(ctx, menuMnemonic).toString().charAt(0));
        menu.setFont(menu.getFont().deriveFont(Font.PLAIN));

        JMenuItem item = new JMenuItem(firstAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);
        menu.addSeparator();

        item = new JMenuItem(secondAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);

        item = new JMenuItem(thirdAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);

        item = new JMenuItem(fourthAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);
        menu.addSeparator();

        item = new JMenuItem(fifthAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);
        menu.addSeparator();

        item = new JMenuItem(sixthAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);

        item = new JMenuItem(seventhAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);
        menu.addSeparator();

        item = new JMenuItem(eighthAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);

        return menu;
    }


    /**
     * Same pattern as the first menu, with no separators and with tenthAction placed before
     * ninthAction.
     */
    private JMenu createToolsMenu(EventContext ctx) {
        JMenu menu = new JMenu(new StringResource(ctx, toolsTitle).toString());
        menu.setMnemonic(new StringResource(ctx, toolsMnemonic).toString().charAt(0));
        menu.setFont(menu.getFont().deriveFont(Font.PLAIN));

        JMenuItem item = new JMenuItem(tenthAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);

        item = new JMenuItem(ninthAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);

        return menu;
    }

    
    /**
     * A one-character template is XORed with 79, the key's last value, before decode applies the
     * whole key.
     */
    private static char[] decodeChars(String templateName) {
        char[] charBuffer = templateName.toCharArray();
        if (charBuffer.length == 1) {
            charBuffer[0] = (char) (charBuffer[0] ^ 79);
        }
        return charBuffer;
    }

    // XOR-decodes the buffer with a repeating five-value key
    private static String decode(char[] charBuffer) {
        for (int x = 0, y = 0, z = charBuffer.length; y < z; y++, x = x < 4 ? x + 1 : 0) {
            charBuffer[y] = (char) (charBuffer[y] ^ (x == 0 ? 54 : x == 1 ? 19 : x == 2 ? 3 : x == 3 ? 20 : 79));
        }
        return new String(charBuffer).intern();
    }
}
