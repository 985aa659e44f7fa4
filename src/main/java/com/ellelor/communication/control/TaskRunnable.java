/*
 * Runs control.performTask on whichever thread executes this Runnable.
 */
package com.ellelor.communication.control;

final class TaskRunnable implements Runnable
{
  private Bg1Control control;
  
  TaskRunnable(Bg1Control control)
  {
    this.control = control;
  }
  
  public final void run()
  {
    this.control.performTask();
  }
}
