/*
 * Sends two keys, the id of the user asking and the user name of the other user; the setters fill
 * them before toMdkApiJson is called.
 */
package com.zenrolia.mediktor.lib.model.ws;

import org.json.JSONException;
import org.json.JSONObject;

/** Looks up the relation between a user and another one, named by user name. */
@SuppressWarnings("serial")
public class ExternUserListRequest extends GenericRequest {

	private String sourceExternUserId;
	private String destinationExternUserUsername;

	public void setSourceExternUserId(String sourceExternUserId) {
		this.sourceExternUserId = sourceExternUserId;
	}

	public void setDestinationExternUserUsername(String destinationExternUserUsername) {
		this.destinationExternUserUsername = destinationExternUserUsername;
	}

	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("sourceExternUserId", sourceExternUserId);
		// A null value leaves its key out of the object, because org.json's put removes the
		// mapping for null.
		json.put("destinationExternUserUsername", destinationExternUserUsername);
		return json;
	}
}
