/*
 * Reads one language's code and name from a server JSON object; only the code is exposed.
 */
package com.zenrolia.mediktor.lib.model.vo;

import org.json.JSONObject;

/** A language the server has texts for. */
@SuppressWarnings("serial")
public class LanguageVO extends GenericVO {

	private String languageCode;
	private String name;

	public String getLanguageCode() {
		return languageCode;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		// A missing or null key leaves the field null, and a root that is not an object reads
		// nothing.
		languageCode = json.isNull("languageCode") ? null : json.getString("languageCode");
		name = json.isNull("name") ? null : json.getString("name");
	}
}
