package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Event carrying a session and a code.
 */
public class ConnectionCodeEvent extends Event {
   private final Session connection;
   private final int code;

   /**
    * Creates new <code>ConnectionCodeEvent</code>.
    * @param aContext context of an event
    * @param aConnection the session
    * @param aCode the code
    */
   public ConnectionCodeEvent(EventContext aContext, Session aConnection, int aCode) {
      super(aContext);

      Assert.notNull(aConnection);
      connection = aConnection;

      code = aCode;
   }

   /**
    * Returns the <code>Session</code> of this event.
    * @return the <code>Session</code> of this event.
    */
   public Session getConnection() {
      return connection;
   }

   public int getCode() {
      return code;
   }

   /**
    * Flags this event as handled.
    */
   @Override
   public void setHandled() {
      super.setHandled();
   }

   /**
    * Iterates this event's handlers and returns self.
    * @return reference to self
    * @throws HandleException if handler iteration failed
    */
   public ConnectionCodeEvent dispatch() throws HandleException {
      iterateHandlers();
      assertHandled();
      return this;
   }

   @Override
   protected void accept(EventHandler visitor) {
      ((ConnectionEventVisitor) visitor).visit(this);
   }
}
