/*
 * Keeps one Configuration per EventContext in memory, backed by a ConfigurationFileStore file
 * named after the context. load reads the file or falls back to a default and caches any non-null
 * result; get reads memory only. save writes the file but leaves the map unchanged; on a failed
 * write the cached value, as last known good, is written back, or the file is deleted when nothing
 * is cached. evict clears both memory and file.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigurationCache {

	private final String subsystemName;
	private final ConfigurationFileStore store;
	private final Map<EventContext, Configuration> configurations;
	private final Logger logger;
	private static final String[] STRINGS = { decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")), decode(toChars("")) };
	
	public ConfigurationCache(String subsystemName, ConfigurationFileStore store) {
		Assert.notNull(subsystemName);
		this.subsystemName = subsystemName;
		Assert.notNull(store);
		this.store = store;
		this.configurations = CollectionTools.newMap();
		logger = Logger.getLogger(STRINGS[0]);
	}
	
	public synchronized Configuration load(EventContext context, Configuration defaultConfig) throws Exception {
		DataFile file = store.openDataFile(context.getName());

		Configuration configuration;
		if (file.isAvailable()) {
			configuration = (Configuration) file.read();
		} else {
			logger.log(Level.INFO, subsystemName + STRINGS[1]);
			configuration = defaultConfig;
		}
		
		if (configuration != null) {
			configurations.put(context, configuration);
		}
		
		return configuration;
	}
	
	public synchronized Configuration get(EventContext context, Configuration defaultConfig) {
		// load never caches null, so containsKey here is the same as a non-null entry.
		return configurations.containsKey(context) ? configurations.get(context) : defaultConfig;
	}
	
	public synchronized void save(EventContext context, Configuration configuration) throws Exception {
		try {
			DataFile file = store.openDataFile(context.getName());
			file.write(configuration);
		} catch (DataFileFactory.CreationException e) {
			// A CreationException means the directory could not be made, so nothing was written
			// and no restore is attempted.
			throw e;
		} catch (Exception e) {
			// Restores the file before rethrowing, so a partial write does not outlive the
			// failure.
			restoreFile(context);
			throw e;
		}
	}
	
	public synchronized void evict(EventContext context) {
		configurations.remove(context);
		store.deleteDataFile(context.getName());
	}

	private void restoreFile(EventContext context) {
		Configuration configuration = configurations.get(context);
		if (configuration == null) {
			store.deleteDataFile(context.getName());
		} else {
			try {
				DataFile file = store.openDataFile(context.getName());
				file.write(configuration);
			} catch (Exception e) {
				logger.log(Level.WARNING, STRINGS[3] + subsystemName + STRINGS[2], e);
			}
		}
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x47;
		}
		return chars;
	}

	// Reverses the XOR encoding of the string constants.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 27;
					break;
				case 1:
					key = 42;
					break;
				case 2:
					key = 37;
					break;
				case 3:
					key = 22;
					break;
				default:
					key = 71;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
