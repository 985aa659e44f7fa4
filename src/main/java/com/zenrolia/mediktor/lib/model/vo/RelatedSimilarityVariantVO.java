/*
 * Moves one category match both ways: loadDataFromService reads categoryId and customText from the
 * server's JSON, and toMdkApiJson writes the same two keys, so a parsed match can be written back
 * unchanged.
 */
package com.zenrolia.mediktor.lib.model.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** A wording of the user matched to a category of statements. */
@SuppressWarnings("serial")
public class RelatedSimilarityVariantVO extends GenericVO {

	private String categoryId;
	private String customText;

	public String getCategoryId() {
		return categoryId;
	}

	public String getCustomText() {
		return customText;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		// Missing or null keys give null, and put then leaves them out of the output.
		categoryId = json.isNull("categoryId") ? null : json.getString("categoryId");
		customText = json.isNull("customText") ? null : json.getString("customText");
	}

	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("categoryId", categoryId);
		json.put("customText", customText);
		return json;
	}
}
