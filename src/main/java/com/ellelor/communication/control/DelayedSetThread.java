/*
 * After a 2 second sleep, always reruns control.checkReady with stream 3 raised to 15, stores the
 * result in ready, restores savedVolume and clears checkRunning.
 */
package com.ellelor.communication.control;

import android.os.SystemClock;

final class DelayedSetThread extends Thread
{
  private Bg1Control control;
  
  DelayedSetThread(Bg1Control control)
  {
    this.control = control;
  }
  
  public final void run()
  {
    SystemClock.sleep(2000L);
    this.control.audioManager.setStreamVolume(3, 15, 2);
    this.control.ready = this.control.checkReady();
    this.control.audioManager.setStreamVolume(3, this.control.savedVolume, 0);
    this.control.checkRunning = false;
  }
}
