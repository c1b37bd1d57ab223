/*
 * Holds the settings the client GUI edits: the manager configuration, whether the password is
 * kept, and an appearance object of the non-GUI client ClientConfiguration type. create() builds
 * an instance by loading stored settings through ConfigurationLoader and dispatching a
 * ConfigurationEvent for the appearance. apply() writes the manager configuration and the password
 * flag back through ConfigurationSaver, then fires a ClientEvent carrying the appearance.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class ClientConfiguration {

	private final EventContext context;

	private ManagerConfiguration managerConfiguration;
	private boolean passwordKept;
	/**
	 * Fully qualified because that type shares this class's simple name.
	 */
	private com.elrorio.inet.mft.management.client.ClientConfiguration appearance;

	public static ClientConfiguration create(EventContext context)
			throws Exception {
		com.elrorio.inet.mft.management.client.ConfigurationLoader loader = new com.elrorio.inet.mft.management.client.ConfigurationLoader(
				context).load();

		// The event is dispatched after loading, and its getConfiguration() result becomes the
		// appearance; a null result fails the assertion in setAppearance.
		ConfigurationEvent event = new ConfigurationEvent(context).dispatch();

		ClientConfiguration clientConfiguration = new ClientConfiguration(
				context);
		clientConfiguration.setManagerConfiguration(loader.getConfiguration());
		clientConfiguration.setPasswordKept(loader.isPasswordKept());
		clientConfiguration.setAppearance(event.getConfiguration());
		return clientConfiguration;
	}

	private ClientConfiguration(EventContext context) {
		Assert.notNull(context);

		this.context = context;
	}

	public ManagerConfiguration getManagerConfiguration() {
		return managerConfiguration;
	}

	public void setManagerConfiguration(ManagerConfiguration config) {
		Assert.notNull(config);
		managerConfiguration = config;
	}

	public boolean isPasswordKept() {
		return passwordKept;
	}

	public void setPasswordKept(boolean passwordKept) {
		this.passwordKept = passwordKept;
	}

	public com.elrorio.inet.mft.management.client.ClientConfiguration getAppearance() {
		return appearance;
	}

	public void setAppearance(com.elrorio.inet.mft.management.client.ClientConfiguration appearance) {
		Assert.notNull(appearance);
		this.appearance = appearance;
	}

	public void apply() throws Exception {
		com.elrorio.inet.mft.management.client.ConfigurationSaver saver = new com.elrorio.inet.mft.management.client.ConfigurationSaver(
				context, managerConfiguration, passwordKept);
		// Saving comes before the event, so if save() throws, no ClientEvent is fired.
		saver.save();

		ClientEvent event = new ClientEvent(context, appearance);
		event.fire();
	}
}
