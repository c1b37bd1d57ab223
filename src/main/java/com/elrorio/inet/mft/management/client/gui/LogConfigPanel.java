/*
 * Panel with a single checkbox for the verbose setting of a LogConfiguration. The constructor
 * looks for that configuration in the array it is given, falls back to a ConfigurationLoadTask,
 * and throws if neither has one; it then lays out the panel and copies the verbose flag into the
 * checkbox. buildConfiguration creates a new LogConfiguration from the checkbox, saveConfiguration
 * keeps that as the held configuration, and loadConfiguration resets the checkbox from whatever is
 * held, so a load after a save shows the saved state.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.JCheckBox;

class LogConfigPanel extends StandardPanel {

    private static final String checkBoxLabel = xorDecode(toXorChars(""));

    private final EventContext context;
    /**
     * Not final because saveConfiguration replaces it.
     */
    private LogConfiguration configuration;
    private final JCheckBox verboseCheck;


    public LogConfigPanel(EventContext context, Configuration[] configurations) throws Throwable {
        Assert.notNull(context);
        this.context = context;
        configuration = findConfiguration(configurations);
        verboseCheck = new JCheckBox();
        // This initial value is overwritten by loadConfiguration at the end of the constructor.
        verboseCheck.setSelected(true);
        setCheckBoxText();
        layoutPanel();
        // Must come after findConfiguration, since it reads the configuration that call stored.
        loadConfiguration();
    }

    public LogConfiguration buildConfiguration() {
        if( !isInputCorrect() ) {
            // A null result tells the caller the input was rejected; saveConfiguration stores
            // whatever this returns.
            return null;
        } // if
        return new LogConfiguration(verboseCheck.isSelected());
    }

    public void saveConfiguration() {
        configuration = buildConfiguration();
    }

    public void loadConfiguration() {
        // Reads the held configuration, so it uses the last value saved or the one found at
        // construction.
        verboseCheck.setSelected(configuration.getVerbose());
    }

    public boolean isInputCorrect() {
        return true;
    }

    @Override
    public String toString() {
        // Returns strings[1] directly, whereas the checkbox label goes through StringResource.
        return strings[1];
    }


    private LogConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        // The array passed in is searched first; the load task below runs only when this yields
        // null.
        LogConfiguration configuration = (LogConfiguration) Algorithms.find(configurations,
                                                                            new Instance(LogConfiguration.class));
        if( configuration == null ) {
            // The loaded result is cast, so an object of another type under LogConfiguration.class
            // fails here.
            configuration = (LogConfiguration) new ConfigurationLoadTask(context).load().findConfiguration(LogConfiguration.class);
        } // if
        if( configuration == null ) {
            // Construction fails with message strings[0] when neither source yields a log
            // configuration.
            throw new Exception(strings[0]);
        } // if
        return configuration;
    }

    private void setCheckBoxText() {
        verboseCheck.setText(new StringResource(context, checkBoxLabel).toString());
    }

    private void layoutPanel() {
        addCheckBox(verboseCheck);
        finish();
        useEmptyBorder();
    }


    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    // Decodes the obfuscated string constants of this class.
    private static char[] toXorChars(String text) {
        char[] buffer = text.toCharArray();
        if( buffer.length == 1 ) {
            // Only single-character input gets this extra XOR with 0x77, on top of the index-0 key
            // used in xorDecode.
            buffer[0] ^= 0x77;
        } // if
        return buffer;
    }

    private static String xorDecode(char[] buffer) {
        for( int index = 0, limit = buffer.length; index < limit; index++ ) {
            // The key is chosen by index modulo 5, for example index 6 gives 1 and so 0x11.
            buffer[index] ^= ((index % 5) == 0 ? 0x3A :
                                     (index % 5) == 1 ? 0x11 :
                                     (index % 5) == 2 ? 0x69 :
                                     (index % 5) == 3 ? 0x6A : 0x77);
        } // for
        return new String(buffer).intern();
    }

}
