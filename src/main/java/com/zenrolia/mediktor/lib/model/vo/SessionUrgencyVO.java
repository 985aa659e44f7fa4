/*
 * Reads an urgency's description and answer text from the server's JSON object; each missing or
 * null key gives null, and an error or non-object reply leaves both fields as they were.
 */
package com.zenrolia.mediktor.lib.model.vo;

import org.json.JSONObject;

/** The urgency of a session result, as shown among its prominent items. */
@SuppressWarnings("serial")
public class SessionUrgencyVO extends GenericVO {

	private String description;
	private String answer;

	public String getDescription() {
		return description;
	}

	public String getAnswer() {
		return answer;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		description = json.isNull("description") ? null : json.getString("description");
		answer = json.isNull("answer") ? null : json.getString("answer");
	}
}
