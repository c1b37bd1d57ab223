package com.elrorio.inet.mft.management.client.api;

/**
 * A failure of the manager subsystem: the connection to the server's manager or a request it refused.
 */
public class ManagerException extends Exception {

   /**
    * Carries only a message; failure() attaches any cause afterwards.
    */
   public ManagerException(String message) {
      super(message);
   }
}
