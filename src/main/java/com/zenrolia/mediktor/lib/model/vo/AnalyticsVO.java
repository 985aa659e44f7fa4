package com.zenrolia.mediktor.lib.model.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** A page or action of the user, sent to the server for its statistics. */
@SuppressWarnings("serial")
public class AnalyticsVO extends GenericVO {

	private String trackAction;

	public void setTrackAction(String trackAction) {
		this.trackAction = trackAction;
	}

	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("trackAction", trackAction);
		return json;
	}
}
