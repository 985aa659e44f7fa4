/*
 * Reads the URL of one media file from the server's JSON; a missing or null mediaURL gives null,
 * and an error or non-object reply leaves the field as it was.
 */
package com.zenrolia.mediktor.lib.model.vo;

import org.json.JSONObject;

/** An image or other media file of a statement or conclusion. */
@SuppressWarnings("serial")
public class MediaFileVO extends GenericVO {

	private String mediaURL;

	public String getMediaURL() {
		return mediaURL;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		mediaURL = json.isNull("mediaURL") ? null : json.getString("mediaURL");
	}
}
