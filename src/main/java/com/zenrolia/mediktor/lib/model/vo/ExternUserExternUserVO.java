/*
 * Reads the two user ids of a relation, and whether the relation is active, from one reply object.
 * A reply that carries an error or is not an object leaves the fields unchanged.
 */
package com.zenrolia.mediktor.lib.model.vo;

import org.json.JSONObject;

/** A relation between two users (a patient and a specialist). */
@SuppressWarnings("serial")
public class ExternUserExternUserVO extends GenericVO {

	private String sourceExternUserId;
	private String destinationExternUserId;
	private boolean active;

	public boolean getActive() {
		return active;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		sourceExternUserId = json.isNull("sourceExternUserId") ? null : json.getString("sourceExternUserId");
		destinationExternUserId = json.isNull("destinationExternUserId") ? null : json.getString("destinationExternUserId");
		// A missing or null active reads as false, meaning an inactive relation.
		active = !json.isNull("active") && json.getBoolean("active");
	}
}
