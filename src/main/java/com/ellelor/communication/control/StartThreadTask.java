/*
 * Starts control.task on a new thread only when control.thread is null, and stores that thread in
 * control.thread.
 */
package com.ellelor.communication.control;

import java.util.TimerTask;

final class StartThreadTask extends TimerTask
{
  private Bg1Control control;
  
  StartThreadTask(Bg1Control control)
  {
    this.control = control;
  }
  
  public final void run()
  {
    if (this.control.thread == null)
    {
      this.control.thread = new Thread(this.control.task);
      this.control.thread.start();
    }
  }
}
