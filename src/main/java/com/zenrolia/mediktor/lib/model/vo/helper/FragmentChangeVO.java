package com.zenrolia.mediktor.lib.model.vo.helper;

import quatavel.controller.RFMessage;

/** Published by a screen part to ask its host to show or hide itself, its bar, or open a screen. */
@SuppressWarnings("serial")
public class FragmentChangeVO extends RFMessage {

	private boolean visible;
	private boolean hideBar;
	private boolean openNewActivity;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setHideBar(boolean hideBar) {
		this.hideBar = hideBar;
	}

	public void setOpenNewActivity(boolean openNewActivity) {
		this.openNewActivity = openNewActivity;
	}
}
