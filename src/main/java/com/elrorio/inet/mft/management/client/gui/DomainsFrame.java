/*
 * This is the main application window. It holds one view per domain, shows their nodes in a
 * navigation pane and handles startup, configuration, client and id events from the EventContext.
 * Domains live in two structures kept in step: domainNames records order and answers count and
 * index lookups, while domainViews maps each name to its view and answers membership checks.
 * Adding, inserting and removing a domain update both structures and the pane, then revalidate and
 * repaint it. The client configuration is loaded in the constructor, replaced and saved on client
 * events, and its theme is applied through the Alloy look and feel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.AlloyTheme;
import com.elrorio.inet.mft.management.client.ClientComponents;
import com.elrorio.inet.mft.management.client.ClientConfiguration;
import com.elrorio.inet.mft.management.client.ClientConfigurationStore;
import com.elrorio.inet.mft.management.client.ManagementClient;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StatusLinePanel;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public final class DomainsFrame
        extends JFrame
        implements ManagementClient, StartApplicationRequest.Handler, LocaleListener, LineEventHandler, GetIdRequest.Handler
{
    private static final String iconPath = xorDecode(toXorChars(""));
    private static final String titleKey = xorDecode(toXorChars(""));
    private static final String[] decodedStrings = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    /**
     * The window size is fixed; buildLayout also makes the frame non-resizable.
     */
    private static final Dimension WINDOW_SIZE = new Dimension(880, 680);

    private final EventContext eventContext;
    /**
     * Ordered domain names, kept in step with domainViews, which maps each name to its view.
     */
    private final List domainNames;
    private final Map domainViews;
    private final ClientNavigationPane desktopPanel;
    private final Sequence idSequence;
    private final ClientConfigurationStore clientContext;
    /**
     * Non-final so onClientEvent can replace it, which happens only after the new configuration
     * has been saved.
     */
    private ClientConfiguration currentClient;
    private final Logger logger;

    public DomainsFrame(EventContext eventContext, ClientConfigurationStore clientContext) throws IOException
    {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        domainNames = new ArrayList();
        domainViews = new HashMap();
        desktopPanel = new ClientNavigationPane(eventContext, this);
        // Supplies the ids handed out for GetIdRequest, counting within 0 to Integer.MAX_VALUE.
        idSequence = new Sequence(0, Integer.MAX_VALUE);

        Assert.notNull(clientContext);
        this.clientContext = clientContext;
        currentClient = this.clientContext.load();

        logger = Logger.getLogger(decodedStrings[2]);

        // Window behaviour and layout are set up before the event bindings, and the loaded theme
        // is applied last, once the navigation pane is in place.
        initWindow();
        buildLayout();
        bindEvents();
        applyTheme(currentClient.getThemeInfo());
    }

    public EventContext getEventContext()
    {
        return eventContext;
    }

    public ClientComponents[] getDomainViews()
    {
        Collection domainViewsC = domainViews.values();
        // Views come from the map's values, so their order follows the HashMap, not domainNames.
        return (ClientComponents[]) domainViewsC.toArray(new ClientComponents[domainViewsC.size()]);
    }

    public ClientComponents addDomain(DomainDescriptor domainDescriptor) throws Throwable
    {

        String domainName = domainDescriptor.getName();
        // Duplicate names are rejected through Assert before anything is changed.
        Assert.isFalse(hasDomain(domainName), decodedStrings[0]);

        ClientComponents domainView = new DomainView(eventContext, domainDescriptor, this);
        domainViews.put(domainName, domainView);
        domainNames.add(domainName);

        desktopPanel.addClientNodes(domainView);
        revalidateLayout();
        return domainView;
    }

    public ClientComponents insertDomain(int index, DomainDescriptor domainDescriptor) throws Throwable
    {

        String domainName = domainDescriptor.getName();
        Assert.isFalse(hasDomain(domainName), decodedStrings[0]);

        // An index at or past the end appends instead. A negative index passes this test, and
        // ArrayList.add then throws IndexOutOfBoundsException before any view is created.
        if (index < domainNames.size())
        {
            domainNames.add(index, domainName);

            if (loopGuard)
            {
                domainNames.add(domainName);
            }
        }
        else
        {
            domainNames.add(domainName);
        }

        // Unlike addDomain, this rebuilds the whole pane through refreshDomainViews instead of
        // adding only the new view's nodes.
        ClientComponents domainView = new DomainView(eventContext, domainDescriptor, this);
        domainViews.put(domainName, domainView);

        refreshDomainViews();
        return domainView;
    }

    public void removeDomain(String domainName)
    {
        ClientComponents domainView = (ClientComponents) domainViews.remove(domainName);

        // An unknown name returns with no effect, so removing the same domain twice is harmless.
        if (domainView == null)
        {
            return;
        }

        desktopPanel.removeClientNodes(domainView);
        domainNames.remove(domainName);
        // The view is destroyed only after its nodes have left the pane and its name has left the
        // list.
        domainView.destroy();

        revalidateLayout();
    }

    public boolean hasDomain(String domainName)
    {
        return domainViews.containsKey(domainName);
    }

    public int getDomainCount()
    {
        return domainNames.size();
    }

    public int indexOfDomain(String domainName)
    {
        return domainNames.indexOf(domainName);
    }

    public void removeAllDomains()
    {
        // Names are copied first because removeDomain shrinks domainNames; walking the live list
        // while removing would skip names.
        String[] domains = (String[]) domainNames.toArray(new String[domainNames.size()]);

        for (int i = 0; i < domains.length; i++)
        {
            removeDomain(domains[i]);

            if (loopGuard)
            {
                break;
            }
        }
    }

    public void handle(StartApplicationRequest request)
    {
        LoadDomainsAction action = new LoadDomainsAction(this);
        // The load action runs directly on the caller's thread with a null event, then StartupTask
        // runs on its own thread. Because that thread is non-daemon, the JVM stays alive until the
        // task ends.
        action.actionPerformed(null);

        Thread waitThread = new Thread(new StartupTask(this));
        waitThread.setDaemon(false);
        waitThread.start();
    }

    public void localeChanged(ConfigurationEvent event)
    {
        // Answers a configuration event by attaching the current client configuration to it.
        event.setConfiguration(currentClient);
    }

    public void onClientEvent(ClientEvent event)
    {
        ClientConfiguration client = event.getClient();

        try
        {
            // An equal configuration changes nothing, but the finally block still marks the event
            // handled.
            if (currentClient.equals(client))
            {
                return;
            }

            // Saving comes before the field update, so if save throws, the old configuration and
            // theme stay in place and the failure is only logged.
            clientContext.save(client);
            currentClient = client;
            applyTheme(currentClient.getThemeInfo());
        }
        catch (Throwable e)
        {
            logger.log(Level.WARNING, decodedStrings[3], e);
        }
        finally
        {
            event.setHandled();
        }
    }

    public void handle(GetIdRequest request)
    {
        // Each request takes the next value from idSequence, written as a decimal string.
        request.setId(Long.toString(idSequence.nextValue()));
    }

    private void initWindow()
    {
        // Closing the window does nothing on its own; WindowCloseListener decides what happens.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseListener(this));
    }

    private void buildLayout()
    {
        JPanel desktopPanelContainer = new JPanel(new BorderLayout());
        // Both BorderLayout positions come from decodedStrings.
        desktopPanelContainer.add(desktopPanel, decodedStrings[4]);

        StatusLinePanel statusLine = new StatusLinePanel(eventContext);
        desktopPanelContainer.add(statusLine, decodedStrings[5]);

        setTitle(new StringResource(eventContext, titleKey).toString());
        setContentPane(desktopPanelContainer);
        setSize(WINDOW_SIZE);
        setIconImage(new ImageIcon(getClass().getClassLoader().getResource(iconPath), "").getImage());
        setResizable(false);
        setJMenuBar(new MainMenuBar(this));
        // This runs after setSize so that centering on the screen uses the final window size.
        setLocationRelativeTo(null);
    }

    private void bindEvents()
    {
        eventContext.bind(StartApplicationRequest.class, this);
        eventContext.bind(ConfigurationEvent.class, this);
        eventContext.bind(ClientEvent.class, this);
        eventContext.bind(GetIdRequest.class, this);
    }

    private void applyTheme(ThemeInfo theme)
    {
        try
        {
            // The theme class is loaded by name, must have an accessible no-argument constructor
            // and must be an AlloyTheme. Any failure, including a failed cast, is caught, logged
            // and leaves the current theme unchanged.
            Class theClass = Class.forName(theme.getClassName());
            AlloyTheme alloyTheme = (AlloyTheme) theClass.newInstance();

            LookAndFeel lookAndFeel = UIManager.getLookAndFeel();

            // The theme only applies when the Alloy look and feel is active.
            if (lookAndFeel instanceof AlloyLookAndFeel)
            {
                ((AlloyLookAndFeel) lookAndFeel).setTheme(alloyTheme, true);
                // After the theme switch, every domain view's nodes are taken out of the pane and
                // added back.
                refreshDomainViews();
            }
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, decodedStrings[1], e);
        }
    }

    private void refreshDomainViews()
    {
        // Every view is removed before any is re-added, so the pane ends up holding each view
        // once, in the order getDomainViews returns them.
        ClientComponents[] domainViews = getDomainViews();

        for (int i = 0; i < domainViews.length; i++)
        {
            desktopPanel.removeClientNodes(domainViews[i]);

            if (loopGuard)
            {
                break;
            }
        }

        for (int i = 0; i < domainViews.length; i++)
        {
            desktopPanel.addClientNodes(domainViews[i]);

            if (loopGuard)
            {
                break;
            }
        }

        revalidateLayout();
    }

    private void revalidateLayout()
    {
        // revalidate redoes the layout and repaint redraws it; both follow every change to the
        // pane's nodes.
        desktopPanel.revalidate();
        desktopPanel.repaint();
    }

    /**
     * Static accessor that gives same-package helpers the frame's event context.
     */
    static EventContext eventContextOf(DomainsFrame frame)
    {
        return frame.eventContext;
    }

    // When set, the loops over domains stop after their first element.
    public static boolean loopGuard;


    private static char[] toXorChars(String value)
    {
        // A one-character input is XORed with 80 before xorDecode; other inputs pass through
        // unchanged.
        char[] result = value.toCharArray();
        if(result.length == 1)
        {
            result[0] ^= 80;
        }
        return result;
    }

    // Decodes the XOR-encoded characters in place with a repeating five-value key.
    private static String xorDecode(char[] actualChars)
    {
        char[] result = actualChars;
        int length = result.length;
        int mask = 80;
        // The mask cycles with i % 5: index 3 uses 9, and index 8 uses 9 again.
        for(int i = 0; length > i; i++)
        {
            switch (i % 5)
            {
                case 0:
                    mask = 53;
                    break;
                case 1:
                    mask = 51;
                    break;
                case 2:
                    mask = 79;
                    break;
                case 3:
                    mask = 9;
                    break;
                default:
                    mask = 80;
                    break;
            }
            result[i] ^= mask;
        }
        // Interned so equal results share one String instance.
        return new String(result).intern();
    }
}
