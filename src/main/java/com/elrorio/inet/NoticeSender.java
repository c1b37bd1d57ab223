package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * The message that ends a session: a reason code, a description and the
 * language tag of the description.
 */
public class NoticeSender extends CommandBase {

    /**
     * Handler of {@link NoticeSender} messages.
     */
    public interface Handler extends EventHandler {

        /**
         * Handles the end of a session.
         * @param message the message
         */
        void onNotice(NoticeSender message);
    }

    private final int reasonCode;
    private final String description;
    private final String languageTag;

    /**
     * Creates the message.
     * @param session the session it ends
     * @param reasonCode the reason code
     * @param description the description of the reason
     * @param languageTag the language tag of the description
     */
    public NoticeSender(Session session, int reasonCode, String description, String languageTag) {
        super(session);
        // The description and tag must not be null but may be empty. The reason code is not
        // checked against any range.
        Assert.notNull(description);
        Assert.notNull(languageTag);
        this.reasonCode = reasonCode;
        this.description = description;
        this.languageTag = languageTag;
    }

    /**
     * Returns the reason code.
     * @return the reason code
     */
    public int getReasonCode() {
        return reasonCode;
    }

    /**
     * Returns the description of the reason.
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the language tag of the description.
     * @return the language tag
     */
    public String getLanguageTag() {
        return languageTag;
    }

    @Override
    public String getName() {
        // Unlike most commands, the name is the reason code in decimal, e.g. 11 gives "11".
        return Integer.toString(reasonCode);
    }

    @Override
    public String getParametersString() {
        // Only the description is shown; the language tag stays out of the log line.
        return description;
    }

    /**
     * The dispatcher must pass a NoticeSender.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).onNotice(this);
    }
}
