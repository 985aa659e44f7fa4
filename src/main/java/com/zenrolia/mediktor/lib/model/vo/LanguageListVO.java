/*
 * Wraps the language list the server returns and replaces it as a whole on each successful load.
 */
package com.zenrolia.mediktor.lib.model.vo;

import com.zenrolia.mediktor.lib.model.vl.LanguageVL;

import org.json.JSONObject;

/** The languages the server offers, kept on the device between runs. */
@SuppressWarnings("serial")
public class LanguageListVO extends GenericVO {

	private LanguageVL languageVL = new LanguageVL();

	public LanguageVL getLanguageVL() {
		return languageVL;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || root == null) {
			return;
		}
		LanguageVL languages = new LanguageVL();
		// The reply may be an object with a languages entry or the list itself; the field is
		// assigned only after parsing succeeds, so a failure keeps the previous list.
		languages.loadDataFromService(webServiceType, root instanceof JSONObject && ((JSONObject) root).has("languages")
				? ((JSONObject) root).get("languages") : root);
		languageVL = languages;
	}
}
