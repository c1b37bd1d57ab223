/*
 * Carries a named Statistics value to the registered handlers. fire walks them through
 * iterateHandlers, and accept casts each one to NavigationItem before calling handleStatistics, so
 * any other handler type causes a ClassCastException. Name and statistics are checked for null
 * once and then fixed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class StatisticsEvent extends Event {

	public StatisticsEvent(final EventContext context, final String name, final Statistics statistics) {
		super(context);
        Assert.notNull(name);
		this.name = name;
        Assert.notNull(statistics);
		this.statistics = statistics;
	}

    public String getName() {
        return name;
    }

    public Statistics getStatistics() {
		return statistics;
	}
    
    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((NavigationItem) handler).handleStatistics(this);
    }

    private final String name;
    private final Statistics statistics;
}
