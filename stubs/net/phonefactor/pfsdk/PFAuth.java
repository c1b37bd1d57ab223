// Stand-in for the phone sign-in SDK (net.phonefactor.pfsdk), which no registry serves: a phone
// sign-in service that places no call and refuses every sign-in. Called members only.
package net.phonefactor.pfsdk;

public class PFAuth {

    private String licenseDirectory;
    private boolean internationalCallsAllowed;

    public PFAuth() {
    }

    /** Takes the folder of the service's licence files and its password. */
    public void initialize(String licenseDirectory, String password) {
        this.licenseDirectory = licenseDirectory;
    }

    public void setAllowInternationalCalls(boolean allowed) {
        this.internationalCallsAllowed = allowed;
    }

    /** Would call the user's phone; the stand-in has no service to call through, so it refuses. */
    public PFAuthResult authenticate(String username, String countryCode, String phoneNumber, String extension, String pin) {
        return new PFAuthResult(false, PFAuthResult.CALL_STATUS_NO_SERVICE, "no phone sign-in service", "phone sign-in is not available");
    }
}
