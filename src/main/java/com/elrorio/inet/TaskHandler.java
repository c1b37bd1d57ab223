/*
 * Declares TimeRange as its message type; write only passes the job to the inherited checkType and
 * writes nothing from the result.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.Result;

import java.io.IOException;

public final class TaskHandler extends AbstractMessageHandler {

    @Override
    public Class getType() {
        return TimeRange.class;
    }

    @Override
    public void write(FileJob context, Result result) throws IOException {
        checkType(context);
    }

}
