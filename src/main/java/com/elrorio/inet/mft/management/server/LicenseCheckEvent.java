package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks handlers for a result for the given license. */
public class LicenseCheckEvent extends Event {

	private final License license;
	private final ServiceCatalogType fallbackResult;
	private ServiceCatalogType overrideResult;

	/**
	 * Create a new event with the given context and license.
	 *
	 * @param context   Event context (not null)
	 * @param license   Target license (not null)
	 * @param fallbackResult Default result (not null)
	 */
	public LicenseCheckEvent(EventContext context, License license, ServiceCatalogType fallbackResult) {
		super(context);

		Assert.notNull(license);
		this.license = license;

		Assert.notNull(fallbackResult);
		this.fallbackResult = fallbackResult;
	}

	/** @return Target license */
	public License getLicense() { return license; }

	/** @return Override result, if it exists, otherwise fallback result */
	public ServiceCatalogType getResult() {
		return overrideResult != null ? overrideResult : fallbackResult;
	}

	/**
	 * Overrides fallback result and marks the event as handled.
	 *
	 * @param result Result (not null)
	 */
	public void setResult(ServiceCatalogType result) {
		Assert.notNull(result);
		this.overrideResult = result;
		setHandled();
	}

	/**
	 * Dispatches the event and returns it.
	 *
	 * @return Processed event
	 */
	public LicenseCheckEvent dispatch() {
		iterateHandlers();
		return this;
	}

	@Override
	protected void accept(EventHandler handler) {
		((LicenseCheckEventHandler) handler).onState(this);
	}
}
