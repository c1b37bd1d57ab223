/*
 * Moves data between a PhoneFactorView and PhoneFactor service descriptors. loadDescriptor copies
 * a PFServiceDescriptor's license directory, password and international-call flag into the view.
 * saveDescriptor checks the view, builds a new PFServiceDescriptor and applies it through
 * PhoneFactorSaveTask. The checks run in a fixed order (directory, password, then confirmation
 * match), so only the first failing check shows its error. Each failure is shown on the view and
 * then rethrown to the caller.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.longtask.ExecutionException;
import com.elrorio.util.gui.windows.CancelledException;

public class PhoneFactorController implements PhoneFactorHandler {

    public static boolean busy;

    public boolean loadDescriptor(PhoneFactorView view, ServiceDescriptor descriptor) {
        // This compares exact classes rather than using instanceof, so a subclass of
        // PFServiceDescriptor is rejected too. Returning false reports that this panel does not
        // handle the descriptor.
        if (descriptor == null || PFServiceDescriptor.class != descriptor.getClass()) {
            return false;
        }
        PFServiceDescriptor pfDescriptor = (PFServiceDescriptor) descriptor;
        view.setLicenseDirectory(pfDescriptor.getLicenseDirectory());
        view.setPassword(pfDescriptor.getPassword());
        // The confirmation field gets the same stored password, so an unchanged form passes
        // requirePasswordMatch on save.
        view.setConfirmPassword(pfDescriptor.getPassword());
        view.setInternationalCallsAllowed(pfDescriptor.isInternationalCallsAllowed());
        return true;
    }

    public ServiceDescriptor saveDescriptor(PhoneFactorView view, EventContext context, String implementor, ServiceDescriptor descriptor) throws Exception {
        boolean wasBusy = busy;
        PFServiceDescriptor newDescriptor;
        try {
            requireLicenseDirectory(view);
            requirePassword(view);
            requirePasswordMatch(view);
            newDescriptor = new PFServiceDescriptor(view.getLicenseDirectory(), view.getPassword(), view.isInternationalCallsAllowed());
            // The update runs under the view's title. If the task throws ExecutionException, the
            // handler below fires an ErrorEvent before rethrowing it.
            new PhoneFactorSaveTask().runTask(view.getTitle(), context, implementor, descriptor, newDescriptor);
        } catch (MissingLicenseDirectoryException e) {
            view.showLicenseDirectoryError();
            throw e;
        } catch (MissingPasswordException e) {
            view.showPasswordError();
            throw e;
        } catch (PasswordMismatchException e) {
            view.showConfirmPasswordError();
            throw e;
        } catch (ExecutionException e) {
            new ErrorEvent(context, e, true).fire();
            throw e;
        }
        if (Event.counter != 0) {
            busy = !wasBusy;
        }
        return newDescriptor;
    }

    public void chooseLicenseDirectory(PhoneFactorView view) {
        try {
            view.setLicenseDirectory(view.browseLicenseDirectory());
        } catch (CancelledException cancelledException) {
            // selection cancelled: keep the current directory
        }
    }

    private void requireLicenseDirectory(PhoneFactorView view) throws MissingLicenseDirectoryException {
        // Only an empty string fails this check. Text made only of spaces passes, since the length
        // is not trimmed.
        if (view.getLicenseDirectory().length() == 0) {
            throw new MissingLicenseDirectoryException(null);
        }
    }

    private void requirePassword(PhoneFactorView view) throws MissingPasswordException {
        if (view.getPassword().length() == 0) {
            throw new MissingPasswordException(null);
        }
    }

    private void requirePasswordMatch(PhoneFactorView view) throws PasswordMismatchException {
        // The match is exact and case-sensitive. Two empty strings would match, but
        // requirePassword has already rejected that case.
        if (!view.getPassword().equals(view.getConfirmPassword())) {
            throw new PasswordMismatchException(null);
        }
    }
}
