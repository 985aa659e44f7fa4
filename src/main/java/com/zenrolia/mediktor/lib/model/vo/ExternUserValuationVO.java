/*
 * Carries one rating between server and app: loadDataFromService fills the fields from a JSON
 * object, toMdkApiJson writes the same seven keys back, and new ratings are built through the
 * setters.
 */
package com.zenrolia.mediktor.lib.model.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** A rating a user gives to a consultation or a specialist. */
@SuppressWarnings("serial")
public class ExternUserValuationVO extends GenericVO {

	private String valuationId;
	private String externUserGroupId;
	private String externUserId;
	private String name;
	private String title;
	private String description;
	/**
	 * Zero when the reply has no valuation or it is null, so a missing score and a score of 0 look
	 * the same.
	 */
	private double valuation;

	public String getValuationId() {
		return valuationId;
	}

	public void setExternUserGroupId(String externUserGroupId) {
		this.externUserGroupId = externUserGroupId;
	}

	public void setExternUserId(String externUserId) {
		this.externUserId = externUserId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setValuation(double valuation) {
		this.valuation = valuation;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		// isNull is true for a missing key as well as for a JSON null, so either one sets the
		// field to null and drops any earlier value.
		valuationId = json.isNull("valuationId") ? null : json.getString("valuationId");
		externUserGroupId = json.isNull("externUserGroupId") ? null : json.getString("externUserGroupId");
		externUserId = json.isNull("externUserId") ? null : json.getString("externUserId");
		name = json.isNull("name") ? null : json.getString("name");
		title = json.isNull("title") ? null : json.getString("title");
		description = json.isNull("description") ? null : json.getString("description");
		valuation = json.isNull("valuation") ? 0d : json.getDouble("valuation");
	}

	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		// JSONObject.put removes a key whose value is null, so unset text fields are left out of
		// the JSON instead of being sent as null.
		json.put("valuationId", valuationId);
		json.put("externUserGroupId", externUserGroupId);
		json.put("externUserId", externUserId);
		json.put("name", name);
		json.put("title", title);
		json.put("description", description);
		json.put("valuation", valuation);
		return json;
	}
}
