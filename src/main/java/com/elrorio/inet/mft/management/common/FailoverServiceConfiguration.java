/*
 * Holds the settings of a failover service: the manager connection it points at, a substitution
 * string and an enabled flag. Equality compares the flag, the substitution and only the host and
 * port binding of the manager configuration.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

public class FailoverServiceConfiguration {

    private ManagerConfiguration managerConfiguration;
    private String substitution;
    private boolean enabled;

    public FailoverServiceConfiguration(ManagerConfiguration managerConfiguration, String substitution, boolean enabled) {
        // Going through the setters applies the non-null check on the manager configuration.
        setManagerConfiguration(managerConfiguration);
        setSubstitution(substitution);
        setEnabled(enabled);
    }

    /**
     * Leaves managerConfiguration null until setManagerConfiguration is called.
     */
    public FailoverServiceConfiguration() {
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    public void setManagerConfiguration(ManagerConfiguration managerConfiguration) {
        Assert.notNull(managerConfiguration);
        this.managerConfiguration = managerConfiguration;
    }

    public String getSubstitution() {
        return substitution;
    }

    public void setSubstitution(String substitution) {
        this.substitution = substitution;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FailoverServiceConfiguration that = (FailoverServiceConfiguration) o;

        if (enabled != that.enabled) return false;
        if (substitution != null ? !substitution.equals(that.substitution) : that.substitution != null) return false;
        // Two configurations with the same host and port but different passwords or timeouts still
        // count as equal here.
        return managerConfiguration.isSameBinding(that.managerConfiguration);
    }
}
