/*
 * Reads a dialog's title, content and modal flag from one reply object. A reply that carries an
 * error or is not an object changes nothing.
 */
package com.zenrolia.mediktor.lib.model.vo;

import org.json.JSONObject;

/** A dialog the server asks the app to show. */
@SuppressWarnings("serial")
public class DialogVO extends GenericVO {

	private String title;
	private String contentData;
	private boolean modal;

	public String getTitle() {
		return title;
	}

	public String getContentData() {
		return contentData;
	}

	public boolean isModal() {
		return modal;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		title = json.isNull("title") ? null : json.getString("title");
		contentData = json.isNull("contentData") ? null : json.getString("contentData");
		// A missing or null modal reads as false, so a dialog is not modal unless the reply says
		// so.
		modal = !json.isNull("modal") && json.getBoolean("modal");
	}
}
