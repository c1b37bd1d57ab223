/*
 * Walks the user through creating a domain and registering it with the management client.
 * actionPerformed reopens a ServicesWizard until the user cancels or a domain is added. Each pass
 * runs buildDomain, which rejects duplicate names, adds the wizard's transport, datastore and log
 * services, checks them, then appends licensed default services and loaded configurations. The
 * result is saved by DomainEditAction, read back through findDomain, passed to
 * ManagementClient.addDomain and started via ToggleServiceAction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientComponents;
import com.elrorio.inet.mft.management.client.ManagementClient;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

final class AddDomainAction extends ContextAction {

    private static final String actionName = decodeChars(toCharBuffer(""));

    private static final String actionDescription = decodeChars(toCharBuffer(""));

    private static final String dialogTitle = decodeChars(toCharBuffer(""));

    private static final String duplicateMessage = decodeChars(toCharBuffer(""));

    private static final String serviceErrorMessage = decodeChars(toCharBuffer(""));

    private static final String serviceMismatchMessage = decodeChars(toCharBuffer(""));

    private static final String wizardTitle = decodeChars(toCharBuffer(""));

    /**
     * addAvailableServices adds only those whose exact class is in the licensed class list, and it
     * passes these same static instances to every domain it builds.
     */
    private static final ServiceDescriptor[] defaultServices = {
            new StatisticsServiceDescriptor(),
            new ReportServiceDescriptor(),
            new ResourceServiceDescriptor(),
            new EventServiceDescriptor(),
            new AccountAuthenticationServiceDescriptor(),
            new IPAccessServiceDescriptor(),
            new DirectoryMonitorServiceDescriptor(),
            new PasswordServiceDescriptor(),
            new AccountTemplateServiceDescriptor(),
    };

    /**
     * Index 0 becomes the SFTP software version in applyConfigurations; indices 2 and 1, in that
     * order, wrap the domain name in the findDomain failure message.
     */
    private static final String[] messages = {
        decodeChars(toCharBuffer("")),
        decodeChars(toCharBuffer("")),
        decodeChars(toCharBuffer("")),
    };

    private final ManagementClient managerClient;

    /**
     * Set for the whole of actionPerformed and cleared in its finally block, so a nested call
     * returns at once instead of opening a second wizard.
     */
    private boolean busy;

    public AddDomainAction(EventContext context, ManagementClient managerClient) {
        super(context, actionName, actionDescription);

        setAccelerator(KeyEvent.VK_N, Event.CTRL_MASK);
        Assert.notNull(managerClient);
        this.managerClient = managerClient;
    }

    /**
     * synchronized keeps other threads out, but Java monitors are reentrant, so only the busy
     * check stops the same thread from re-entering while the wizard is open.
     */
    public synchronized void actionPerformed(ActionEvent e) {
        if (busy) {
            return;
        }

        busy = true;

        try {
            ClientOptions options = ClientOptions.load(context);
            ServicesWizard wizard = new ServicesWizard(context);
            List validationClasses = Arrays.asList(options.getActionClasses());

            // runWizard returns true on cancel, which ends the loop; any failure inside is
            // reported and the same wizard is shown again so the user can retry.
            while (!runWizard(wizard)) {
                try {
                    DomainDescriptor domain = buildDomain(wizard, validationClasses, options.getLicense().getType());
                    // The domain is saved and then reloaded by name, so addDomain receives the
                    // stored descriptor rather than the one built here.
                    new DomainEditAction(context, domain).runTask();
                    DomainDescriptor added = findDomain(domain.getName());
                    ClientComponents clientComponents = managerClient.addDomain(added);
                    // A new ToggleServiceAction starts with running false, so this call starts the
                    // domain and then shows its statistics; the null event is passed through.
                    new ToggleServiceAction(context, clientComponents.getName()).actionPerformed(null);
                    break;
                } catch (Throwable t) {
                    new ErrorEvent(context, t, true).fire();
                }
            }
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        } finally {
            busy = false;
        }
    }

    /**
     * Scans a freshly loaded list with exact, case-sensitive name equality and returns the first
     * match; no match throws.
     */
    private DomainDescriptor findDomain(String domainName) throws Throwable {
        DomainDescriptor[] domains = new DomainLoadTask(context).perform().getDomainDescriptors();

        for (int i = 0; i < domains.length; i++) {
            if (domainName.equals(domains[i].getName())) return domains[i];

        }
        throw new Exception(messages[2] + domainName + messages[1]);
    }

    /**
     * The wizard is disposed once setVisible returns, and the same object is shown again on the
     * next loop pass.
     */
    private boolean runWizard(ServicesWizard wizard) {
        wizard.setVisible(true);
        wizard.dispose();
        return wizard.isCanceled();
    }

    /**
     * Only the three wizard services go through validateServices; default services are added
     * afterwards, already filtered by the license list. license only fills the mismatch message.
     */
    private DomainDescriptor buildDomain(ServicesWizard wizard, List validationClasses, String license) throws Throwable {
        DomainDescriptor domain = wizard.getDomain();

        if (managerClient.hasDomain(domain.getName())) {
            notifyDuplicate(domain.getName());
            throw new Exception();
        }

        domain.addServiceDescriptor(wizard.getTransportService());
        domain.addServiceDescriptor(wizard.getDatastoreService());
        domain.addServiceDescriptor(wizard.getLogService());
        if (!validateServices(domain.getServiceDescriptors(), validationClasses, license))
            throw new Exception();

        addAvailableServices(domain, validationClasses);
        applyConfigurations(domain);
        return domain;
    }

    private void notifyDuplicate(String name) {
        new Notification(context, dialogTitle, duplicateMessage).show(name);
    }

    /**
     * Stops at the first service that fails the permission request or is missing from
     * validationClasses, shows one notice and returns false; an empty array returns true.
     */
    private boolean validateServices(ServiceDescriptor[] services, List validationClasses, String license) {
        for (int i = 0; i < services.length; i++) {
            try {
                ServiceDescriptor descriptor = services[i];
                new ServicePermissionRequest(context, descriptor, null).dispatch();
                if (!validationClasses.contains(descriptor.getClass())) {
                    new Notification(context, dialogTitle, serviceMismatchMessage).show(new Object[]{descriptor.toString(), license});
                    return false;
                }
            } catch (PermissionException e) {
                new Notification(context, dialogTitle, serviceErrorMessage).show(services[i]);
                return false;
            }
        }

        return true;
    }

    private void addAvailableServices(DomainDescriptor domain, List validationClasses) {
        for (int i = 0; i < defaultServices.length; i++) {
            ServiceDescriptor descriptor = defaultServices[i];
            if (validationClasses.contains(descriptor.getClass())) {
                domain.addServiceDescriptor(descriptor);
            }
        }
    }

    /**
     * Stamps the first SftpConfiguration, if there is one, with messages[0], then attaches the
     * whole loaded array to the domain.
     */
    private void applyConfigurations(DomainDescriptor domain) throws Throwable {
        Configuration[] configurations = new ConfigurationLoadTask(context).load().getConfigurations();
        SftpConfiguration configuration = (SftpConfiguration) Algorithms.find(configurations, new Instance(SftpConfiguration.class));
        if (configuration != null) {
            configuration.setSoftwareVersion(messages[0]);
        }
        domain.setConfigurations(configurations);
    }
    // Flips the first character of a single-character string before the XOR pass
    private static char[] toCharBuffer(String s) {
        char[] r = s.toCharArray();
        if (r.length == 1) {
            r[0] = (char)(r[0] ^ 5);
        }
        return r;
    }
    // XOR-decodes an obfuscated string constant with a five-value key
    private static String decodeChars(char[] c) {
        for(int i = 0, v; (v = c.length) > i; i++) {
            c[i] = (char)(c[i] ^ (i % 5 == 0 ? 101 : i % 5 == 1 ? 94 : i % 5 == 2 ? 75 : i % 5 == 3 ? 84 : 5));
        }
        return new String(c).intern();
    }
}
