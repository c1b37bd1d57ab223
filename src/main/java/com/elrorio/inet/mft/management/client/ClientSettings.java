package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;

/**
 * Asks the application (a {@link ClientListener}) for the client's settings: the themes and
 * locales it offers, the locales its resources may be translated to, the trigger event classes
 * and the workflow action classes. The request is fired when it is made.
 */
public class ClientSettings extends Event {

    /**
     * The holders start with empty arrays, so an unanswered request gives empty lists, not nulls.
     */
    private final AppearanceOptions appearanceOptions = new AppearanceOptions();
    private final ResourceManager resourceManager = new ResourceManager();
    private final Registry registry = new Registry();
    private final TriggerSettings triggerSettings = new TriggerSettings();
    /**
     * Empty until setValues; then the array given there is kept as is.
     */
    private Metrics[] metrics = new Metrics[0];

    /**
     * Handlers run inside the constructor, so the values are in place once the object exists;
     * nothing in this class fires it again.
     */
    public ClientSettings(EventContext context) {
        super(context);
        iterateHandlers();
    }

    /**
     * The arrays are stored without copying; passing null for one replaces its empty default with
     * null.
     */
    public void setValues(Metrics[] metrics, ThemeInfo[] themes, Locale[] locales, Locale[] availableLocales,
            Class[] eventClasses, Class[] actionClasses) {
        this.metrics = metrics;
        appearanceOptions.themes = themes;
        appearanceOptions.locales = locales;
        resourceManager.locales = availableLocales;
        triggerSettings.eventClasses = eventClasses;
        registry.actionClasses = actionClasses;
        // Without this the request counts as unanswered.
        setHandled();
    }

    /** The metrics a new report may keep. */
    public Metrics[] getMetrics() {
        return metrics;
    }

    public AppearanceOptions getAppearanceOptions() {
        return appearanceOptions;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public Registry getRegistry() {
        return registry;
    }

    public TriggerSettings getTriggerSettings() {
        return triggerSettings;
    }

    /**
     * Every handler bound for this event must be a ClientListener, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ClientListener) handler).handle(this);
    }

    /** The themes and display locales the user may choose. */
    public static class AppearanceOptions {
        private ThemeInfo[] themes = new ThemeInfo[0];
        private Locale[] locales = new Locale[0];

        public ThemeInfo[] getThemes() {
            return themes;
        }

        public Locale[] getLocales() {
            return locales;
        }
    }

    /** The locales the string resources may be given in. */
    public static class ResourceManager {
        private Locale[] locales = new Locale[0];

        public Locale[] getLocales() {
            return locales;
        }
    }

    /** The workflow action classes. */
    public static class Registry {
        private Class[] actionClasses = new Class[0];

        public Class[] getActionClasses() {
            return actionClasses;
        }

        /**
         * Same array as getActionClasses().
         */
        public Class[] getClasses() {
            return actionClasses;
        }
    }

    /** The event classes a trigger may fire on. */
    public static class TriggerSettings {
        private Class[] eventClasses = new Class[0];

        public Class[] getEventClasses() {
            return eventClasses;
        }
    }
}
