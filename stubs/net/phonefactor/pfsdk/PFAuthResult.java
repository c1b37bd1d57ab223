// Stand-in for the phone sign-in SDK (net.phonefactor.pfsdk), which no registry serves: the
// result of a phone sign-in. Called members only.
package net.phonefactor.pfsdk;

public class PFAuthResult {

    /** The call was not placed: there is no sign-in service. */
    public static final int CALL_STATUS_NO_SERVICE = 0;

    private final boolean authenticated;
    private final int callStatus;
    private final String callStatusString;
    private final String messageError;

    public PFAuthResult(boolean authenticated, int callStatus, String callStatusString, String messageError) {
        this.authenticated = authenticated;
        this.callStatus = callStatus;
        this.callStatusString = callStatusString;
        this.messageError = messageError;
    }

    public boolean getAuthenticated() {
        return authenticated;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public String getCallStatusString() {
        return callStatusString;
    }

    public String getMessageError() {
        return messageError;
    }
}
