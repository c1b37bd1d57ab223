/*
 * Base for domain services that track a byte-transfer quota. It owns one TransferQuota built from
 * the limit, reset period, bytes already counted and next reset time, and exposes those values
 * read-only. Each CurrentTimeEvent runs the quota's timer check, which clears the count once the
 * reset time has passed. bindEvents subscribes to StatisticsEvent and CurrentTimeEvent after the
 * superclass bindings, and unbindEvents removes them before the superclass unbinds, mirroring that
 * order.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainEventListener;
import com.elrorio.inet.mft.common.StatisticsEvent;

public abstract class AbstractTransferQuotaHandler extends AbstractDomainService
        implements DomainEventListener, CurrentTimeListener {
    protected final TransferQuota quota;

    public AbstractTransferQuotaHandler(Domain domain, long value, long resetPeriod,
                                        long transferredBytes, long nextResetTime) {
        super(domain);
        // The TransferQuota constructor rejects a non-positive limit or period and a negative
        // count, and it resets the count at once if nextResetTime has already passed.
        quota = new TransferQuota(value, resetPeriod, transferredBytes, nextResetTime);
    }

    public long getLimit() {
        return quota.getValue();
    }

    public long getResetPeriod() {
        return quota.getResetPeriod();
    }

    public long getTransferredBytes() {
        return quota.getTransferredBytes();
    }

    public long getNextResetTime() {
        return quota.getNextResetTime();
    }

    public void onCurrentTime(CurrentTimeEvent event) {
        quota.onTimer();
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        domain.bind(StatisticsEvent.class, this);
        domain.bind(CurrentTimeEvent.class, this);
    }

    @Override
    protected void unbindEvents() {
        domain.unbind(StatisticsEvent.class, this);
        domain.unbind(CurrentTimeEvent.class, this);
        super.unbindEvents();
    }
}
