/*
 * Event that asks the registered handlers for the Challenge matching a challenge value; fire runs
 * the handlers and then asserts that one of them answered.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GetChallengeRequest extends Event {

    private String challengeValue;
    private Challenge challenge;

    public GetChallengeRequest(EventContext context, String challengeValue) {
        super(context);
        Assert.isValidString(challengeValue);
        this.challengeValue = challengeValue;
    }


    public String getChallengeValue() {
        return challengeValue;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    /**
     * Marks the event handled even when the challenge is null, so getChallenge can still return
     * null after fire succeeds.
     */
    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
        setHandled();
    }

    public GetChallengeRequest fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((GetChallengeRequest.Handler) eventHandler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetChallengeRequest message);
    }
}
