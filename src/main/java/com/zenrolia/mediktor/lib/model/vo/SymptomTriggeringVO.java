/*
 * Reads one triggering symptom from server JSON: its statement id, text and probability. As in the
 * other value objects, loading stops if the base class found an error or the root is not a JSON
 * object.
 */
package com.zenrolia.mediktor.lib.model.vo;

import org.json.JSONObject;

/** A symptom that points to a conclusion, with how likely it is present in it. */
@SuppressWarnings("serial")
public class SymptomTriggeringVO extends GenericVO {

	private String statementId;
	private String description;
	private Float positiveProbability;

	public String getDescription() {
		return description;
	}

	public Float getPositiveProbability() {
		return positiveProbability;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		statementId = json.isNull("statementId") ? null : json.getString("statementId");
		description = json.isNull("description") ? null : json.getString("description");
		// The JSON number is read as a double and narrowed to float; a missing value stays null
		// rather than 0.
		positiveProbability = json.isNull("positiveProbability") ? null : Float.valueOf((float) json.getDouble("positiveProbability"));
	}
}
