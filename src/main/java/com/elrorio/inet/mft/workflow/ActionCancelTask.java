/*
 * Timer task that cancels the wrapped action when it runs, so whoever schedules it decides when
 * the cancellation happens.
 */
package com.elrorio.inet.mft.workflow;

import java.util.TimerTask;

final class ActionCancelTask extends TimerTask {

    private final AbstractAction action;

    public ActionCancelTask(AbstractAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        action.cancel();
    }

}
