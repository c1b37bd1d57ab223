/*
 * Adapts a BackgroundTask to Runnable; run simply calls the task's execute method.
 */
package com.elrorio.inet;

class DispatchRunnable implements Runnable
{
   final BackgroundTask target;

   DispatchRunnable( BackgroundTask task)
   {
      target = task;
   }

   public void run()
   {
      target.execute();
   }
}
