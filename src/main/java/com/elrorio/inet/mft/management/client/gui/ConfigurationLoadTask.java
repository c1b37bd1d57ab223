/*
 * Fetches the array of configuration descriptors for the manager session. load() first reads the
 * array stored as a session option. Only when that option is absent, or the session cannot be
 * read, does it run the ConfigurationsRequest worker, take its result and store it back under the
 * same option key.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ManagerSessionRequest;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.StringResource;

/**
 * Task to load configurations, taken from the cached option when present,
 * otherwise from the server.
 */
public final class ConfigurationLoadTask extends ServiceLongTask {

	private static final String title;
	private static final String optionKey = decodeString(decodeChars(""));

	private Configuration[] configurations;

	public ConfigurationLoadTask(EventContext eventContext) {
		super(eventContext,
				new StringResource(eventContext, title).toString(), true,
				new com.elrorio.inet.mft.management.ConfigurationsRequest(eventContext));
	}

	public Configuration[] getConfigurations() {
		return configurations;
	}

	/**
	 * Returns whatever Algorithms.find yields for an Instance adapter built on type;
	 * configurations is null until load() has run.
	 */
	public Configuration findConfiguration(Class type) {
		return Algorithms.find(configurations,
				new Instance(type));
	}

	public ConfigurationLoadTask load() throws Throwable {
		// Cleared first, so a failing request leaves no earlier result behind.
		configurations = null;

		if (!loadCached()) {
			start();
			// If this throws, neither configurations nor the session option is updated.
			assertSuccess();
			configurations = ((com.elrorio.inet.mft.management.ConfigurationsRequest) worker)
					.getConfigurations();
			// A failure to store is reported through an ErrorEvent and does not fail load(); the
			// fetched array is still returned.
			saveOptions();
		}
		return this;
	}

	/**
	 * Returns false both when no option is stored and when the session request throws
	 * HandleException, so either case falls back to the server request.
	 */
	private boolean loadCached() {
		try {
			Configuration[] options = (Configuration[]) new ManagerSessionRequest(getEventContext())
					.load().getSession().getOption(optionKey);
			if (options == null) {
				return false;
			}
			configurations = options;
			return true;
		} catch (HandleException ignore) {
		}
		return false;
	}

	private void saveOptions() {
		try {
			new ManagerSessionRequest(getEventContext())
					.load().getSession().setOption(optionKey, configurations);
		} catch (HandleException e) {
			new ErrorEvent(eventContext, e).fire();
		}
	}

    static {
        title = decodeString(decodeChars(""));
    }

    private static char[] decodeChars(String s) {
        char[] crypted = s.toCharArray();
        if (crypted.length == 1) {
            crypted[0] = (char)(crypted[0] ^ 120);
        }

        return crypted;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            int key;
            switch(i % 5) {
            case 0:
                key = 6;
                break;
            case 1:
                key = 77;
                break;
            case 2:
                key = 59;
                break;
            case 3:
                key = 63;
                break;
            default:
                key = 120;
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
