/*
 * After a 2 second sleep, reruns control.checkReady only if control.ready is still false, with
 * stream 3 raised to 15 during the check and savedVolume restored; checkRunning is cleared either
 * way.
 */
package com.ellelor.communication.control;

import android.os.SystemClock;

final class DelayedCheckThread
  extends Thread
{
  private Bg1Control control;
  
  DelayedCheckThread(Bg1Control control)
  {
    this.control = control;
  }
  
  public final void run()
  {
    SystemClock.sleep(2000L);
    if (!this.control.ready)
    {
      this.control.audioManager.setStreamVolume(3, 15, 0);
      this.control.ready = this.control.checkReady();
      this.control.audioManager.setStreamVolume(3, this.control.savedVolume, 0);
    }
    this.control.checkRunning = false;
  }
}
