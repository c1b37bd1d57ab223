/*
 * Builds a four-step setup wizard: a DomainStepPanel for authentication settings, then
 * ServiceDescriptorEditor steps for the transport, log and datastore services. Each editor is
 * filled with the result of a DescriptorQuery for its descriptor class. The order of the addStep
 * calls sets the order of the pages. The title shows the current step number and the step count.
 * After the wizard closes, callers read the entered values through getDomain and the three service
 * getters, each of which asks its own step panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

/**
 * A wizard to perform initial configuration of the server.
 *
 */
public final class ServicesWizard extends AbstractWizard {
	/**
	 * Resource keys for each service step's title, description and hint, resolved through
	 * StringResource in the constructor; titleFormat is the pattern for the wizard title.
	 */
	private static final String transportTitle = decodeString(decodeChars(""));
	private static final String transportDescription = decodeString(decodeChars(""));
	private static final String transportHint = decodeString(decodeChars(""));
	private static final String titleFormat = decodeString(decodeChars(""));
	private static final String logTitle = decodeString(decodeChars(""));
	private static final String logDescription = decodeString(decodeChars(""));
	private static final String logHint = decodeString(decodeChars(""));
	private static final String datastoreTitle = decodeString(decodeChars(""));
	private static final String datastoreDescription = decodeString(decodeChars(""));
	private static final String datastoreHint = decodeString(decodeChars(""));

	/**
	 * Built by a field initializer, which runs after the AbstractWizard constructor and before the
	 * constructor body, so it can be added as the first step.
	 */
	private final DomainStepPanel domainStep = new DomainStepPanel(context);
	private final ServiceDescriptorEditor transportStep;
	private final ServiceDescriptorEditor logStep;
	private final ServiceDescriptorEditor datastoreStep;

	/**
	 * Constructor. Creates a new <code>ServicesWizard</code> object.
	 *
	 * @param context application's context
	 */
	public ServicesWizard(EventContext context) {
		// The wizard starts with an empty title; the real one is set after all steps are added.
		super(null, "", context);
		boolean cond = ShowStatisticsAction.enabled;
		addStep(domainStep);

		// The query is dispatched and its result read while the wizard is being built, and the
		// editor receives that result together with true.
		transportStep = new ServiceDescriptorEditor(
		    this.context,
		    new StringResource(this.context, transportTitle).toString(),
		    new StringResource(this.context, transportDescription).toString(),
		    new StringResource(this.context, transportHint).toString(),
		    new DescriptorQuery(this.context, "", TransportServiceDescriptor.class).dispatch().getResult(), true);

		// Step order follows these calls: domain, transport, log, then datastore.
		addStep(transportStep);

		logStep = new ServiceDescriptorEditor(
		    this.context,
		    new StringResource(this.context, logTitle).toString(),
		    new StringResource(this.context, logDescription).toString(),
		    new StringResource(this.context, logHint).toString(),
		    new DescriptorQuery(this.context, "", LogServiceDescriptor.class).dispatch().getResult(), true);

		addStep(logStep);

		datastoreStep = new ServiceDescriptorEditor(
		    this.context,
		    new StringResource(this.context, datastoreTitle).toString(),
		    new StringResource(this.context, datastoreDescription).toString(),
		    new StringResource(this.context, datastoreHint).toString(),
		    new DescriptorQuery(this.context, "", DatastoreServiceDescriptor.class).dispatch().getResult(), true);

		addStep(datastoreStep);

		// Called only after every addStep, so the step count in the title includes all four steps.
		setTitle(getTitle());
		if (0 != Event.guard) 
			ShowStatisticsAction.enabled = !cond;
	}

	@Override
	public String getTitle() {
		// Adds one to currentItem so the number shows counting from one; on the first of four
		// steps the format gets 1 and 4.
		Object[] o = {new Integer(currentItem + 1), new Integer(steps.size())};
		return new StringResource(context, titleFormat).toString(o);
	}

	/**
	 * Returns an entered authentication settings.
	 *
	 * @return authentication settings
	 */
	public DomainDescriptor getDomain() {
		// Returns whatever the domain step currently holds, so it is meaningful once the user has
		// filled that page.
		return domainStep.getDomainDescriptor();
	}

	/**
	 * Returns an entered transport service.
	 *
	 * @return transport service
	 */
	public ServiceDescriptor getTransportService() {
		return transportStep.getDescriptor();
	}

	/**
	 * Returns an entered logging service.
	 *
	 * @return logging service
	 */
	public ServiceDescriptor getLogService() {
		return logStep.getDescriptor();
	}

	/**
	 * Returns an entered datastore service.
	 *
	 * @return datastore service
	 */
	public ServiceDescriptor getDatastoreService() {
		return datastoreStep.getDescriptor();
	}

	/**
	 * A one-character input is XORed with a fixed constant; any other length is returned
	 * unchanged.
	 */
	private static char[] decodeChars(String s){
		char[] cs = s.toCharArray();
		if (cs.length == 1)
			cs[0] = (char) (cs[0] ^ (char) 0x7e);
		return cs;
	}

	/**
	 * XORs each char in place, last index first, with one of five constants picked by index % 5,
	 * then interns the result.
	 */
	private static String decodeString(char[] cs){
		char[] chars;
		int remaining;
		for (remaining = (chars=cs).length; remaining>0; remaining--){
			int i = remaining-1;
			int j = i % 5;
			switch (j){
				case 0: chars[i] = (char) (chars[i] ^ (char) 0x27);
					break;
				case 1: chars[i] = (char) (chars[i] ^ (char) 0xf);
					break;
				case 2: chars[i] = (char) (chars[i] ^ (char) 0x7b);
					break;
				case 3: chars[i] = (char) (chars[i] ^ (char) 0x62);
					break;
				default: chars[i] = (char) (chars[i] ^ (char) 0x7e);
			}
		}
		return new String(chars).intern();
	}
}
