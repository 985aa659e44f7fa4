/*
 * Calls control.playSignal with stream 3 set to 15, then restores the volume to
 * control.savedVolume.
 */
package com.ellelor.communication.control;

final class VolumeRunnable
  implements Runnable
{
  private Bg1Control control;
  
  VolumeRunnable(Bg1Control control)
  {
    this.control = control;
  }
  
  public final void run()
  {
    this.control.audioManager.setStreamVolume(3, 15, 0);
    this.control.playSignal();
    this.control.audioManager.setStreamVolume(3, this.control.savedVolume, 0);
  }
}
