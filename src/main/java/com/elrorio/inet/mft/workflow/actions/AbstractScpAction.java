/*
 * Adds SCP client creation to the SSH action base, reusing getSshParameters for host, credentials
 * and key, and attaching a debug stream when debugFile is set.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.transfer.ScpClient;

import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractScpAction extends AbstractSshAction {


  protected ScpClient createScp() throws IOException {
    ScpClient scp =
      new ScpClient(getSshParameters());
    PrintStream debugOut = createDebugStream();
    if (debugOut != null) {
      scp.setDebugLogging(true);
      scp.setLogStream(debugOut);
    }
    return scp;
  }

}
