/*
 * Timer task that starts one UDP search per run unless the static stopUDPSearch flag is set.
 */
package com.ellelor.communication.manager;

import java.util.TimerTask;

final class UdpSearchTask extends TimerTask {

	private iHealthDevicesManager manager;

	UdpSearchTask(iHealthDevicesManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (!iHealthDevicesManager.stopUDPSearch) {
			// Catching here keeps one failed search from ending the Timer's thread.
			try {
				manager.startUdpSearch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
