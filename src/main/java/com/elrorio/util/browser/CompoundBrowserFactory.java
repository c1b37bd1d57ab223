/*
 * Chooses a Browser by probing candidates in a fixed order and returning the first one whose
 * isAvailable reports true. defaultFactory builds the candidate list, starting with DesktopBrowser
 * and ending with LynxBrowser, with several CommonBrowser instances in between. create probes the
 * list again on every call instead of caching a result, so the Browser returned can change when
 * the conditions each candidate tests change.
 */
package com.elrorio.util.browser;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.Event;

import java.util.Collection;

public class CompoundBrowserFactory implements BrowserFactory {

    /**
     * The order of this list decides which browser wins, because create returns the first
     * available entry.
     */
    private final Collection<Browser> browsers;

    /**
     * Filled once when the class loads; defaultFactory takes the CommonBrowser arguments from it,
     * and create takes its error message from it.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    public static CompoundBrowserFactory defaultFactory() {
        int flag = CommonBrowser.flag;
        // Each CommonBrowser gets two STRINGS entries, and the pairs of indexes differ from one
        // instance to the next, e.g. 11 and 5 for the first and 12 and 8 for the second.
        CompoundBrowserFactory factory = new CompoundBrowserFactory(
                new DesktopBrowser(),
                new WindowsCmdBrowser(),
                new SunOSBrowser(),
                new MacOpenBrowser(),
                new MacMRJFileUtilsBrowser(),
                new MacNSWorkspaceBrowser(),
                new CommonBrowser(STRINGS[11], STRINGS[5]),
                new CommonBrowser(STRINGS[12], STRINGS[8]),
                new CommonBrowser(STRINGS[7], STRINGS[10]),
                new CommonBrowser(STRINGS[6], STRINGS[2]),
                new CommonBrowser(STRINGS[4], STRINGS[3]),
                new CommonBrowser(STRINGS[1], STRINGS[9]),
                new LynxBrowser()
        );
        if (flag != 0) {
            int eventFlag = Event.flag;
            eventFlag++;
            Event.flag = eventFlag;
        }
        return factory;
    }

    public CompoundBrowserFactory(Browser... browsers) {
        // The list is built from the varargs array, so the order of the arguments becomes the
        // order in which create probes.
        this.browsers = CollectionTools.list(browsers);
    }

    public Browser create() throws BrowserFactory.CreationException {
        int flag = CommonBrowser.flag;
        for (Browser browser : browsers) {
            if (browser.isAvailable()) {
                return browser;
            }
            if (flag != 0) {
                break;
            }
        }
        // Reached when no browser reports that it is available, and also when the factory was
        // built with no browsers at all.
        throw new CreationException(STRINGS[0]);
    }

    /**
     * A one-character input is first XORed with 0x3f, the same value decode uses for positions 4,
     * 9 and so on; decode then XORs position 0 with 124 as well.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x3f;
        }
        return cs;
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String decode(char[] cs) {
        // The key depends only on the position modulo 5: for example, position 7 gives 7 % 5 = 2,
        // so that character is XORed with 55.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 63;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
