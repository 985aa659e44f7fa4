/*
 * Plays a code for address with stream 3 raised to 15, then restores savedVolume. The static
 * playMode chooses playCode or playCodeWithType; any other mode plays nothing but still changes
 * the volume.
 */
package com.ellelor.communication.control;

final class PlayThread
        extends Thread
{
    private Bg1Control control;
    private String address;

    PlayThread(Bg1Control control, String address)
    {
        this.control = control;
        this.address = address;
    }

    public final void run()
    {
        this.control.audioManager.setStreamVolume(3, 15, 0);
        if (Bg1Control.playMode == 1305) {
            this.control.playCode(this.address);
        } else if (Bg1Control.playMode == 1304) {
            this.control.playCodeWithType(this.address, Bg1Control.playType);
        }
        this.control.audioManager.setStreamVolume(3, this.control.savedVolume, 0);
    }
}
