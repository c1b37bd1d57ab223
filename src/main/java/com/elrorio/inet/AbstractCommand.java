package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Base class for commands.
 */
public abstract class AbstractCommand extends HandledEvent {
   protected AbstractCommand(Session aConnection) {
      super(aConnection);
   }

   /**
    * Sets command handled.
    */
   @Override
   public void setHandled()
   {
      super.setHandled();
   }

   /**
    * Iterates this command's handlers and checks
    * if they have set command as handled.
    * @throws HandleException if handler throws this exception
    */
   public void execute() throws HandleException {
      iterateHandlers();
      assertHandled();
   }

   /**
    * Returns the name of the command.
    * @return commands's name
    */
   public abstract String getName();

   /**
    * Returns the output string of command arguments (parameters)
    * @return command parameters.
    */
   public abstract String getParametersString();

   /**
    * Returns of string representation of this command.
    * @return string as a concatenation of {@link #getName()} and {@link #getParametersString()} 
    */
   @Override
   public String toString()
   {
      return getName() + " " + getParametersString();
   }
}
