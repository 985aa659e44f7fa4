/*
 * Keeps the interface texts per language and serves them by key, falling back to the key itself.
 * Each reply adds or overwrites the texts of one language in the shared map and leaves the keys it
 * does not mention in place. It also records that language's lastEdited, which toMdkApiJson sends
 * as sinceDate so that the next request asks only for newer texts.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The texts of the interface by language and key, as the server sends them. A key without a text
 * reads as the key itself.
 */
@SuppressWarnings("serial")
public class LocalizationVL extends GenericVO {

	private HashMap<String, HashMap<String, String>> texts = new HashMap<String, HashMap<String, String>>();
	private long lastEdited;
	/**
	 * Holds the time of the last reply for each language. The map is transient, so after
	 * deserialization it is null and the next request asks from 0 even though the texts are still
	 * there.
	 */
	private transient HashMap<String, Long> lastEditedByLanguage;

	/** The text of the key in the user's language. */
	public String getText(String key) {
		String language = MediktorCoreApp.getInstance().getServerInfo().getLanguage();
		return getText(language, key);
	}

	public String getText(String language, String key) {
		HashMap<String, String> languageTexts = language != null ? texts.get(language) : null;
		String text = languageTexts != null ? languageTexts.get(key) : null;
		// Example: getText("en", "ok") returns "ok" when there are no English texts or when "ok"
		// is not among them; a null language gives the same result.
		return text != null ? text : key;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		String language = json.isNull("language") ? null : json.getString("language");
		JSONObject entries = json.optJSONObject("texts");
		if (language == null || entries == null) {
			return;
		}
		// Texts are merged, not replaced. A reply carrying only "ok" updates that one key and
		// keeps every other text of the language.
		HashMap<String, String> languageTexts = texts.get(language);
		if (languageTexts == null) {
			languageTexts = new HashMap<String, String>();
			texts.put(language, languageTexts);
		}
		for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
			String key = keys.next();
			languageTexts.put(key, entries.getString(key));
		}
		lastEdited = json.optLong("lastEdited", lastEdited);
		if (lastEditedByLanguage == null) {
			lastEditedByLanguage = new HashMap<String, Long>();
		}
		Long previous = lastEditedByLanguage.get(language);
		// A reply without lastEdited keeps the language's earlier time, or 0 the first time.
		lastEditedByLanguage.put(language, json.optLong("lastEdited", previous != null ? previous : 0L));
	}

	/** Asks for the texts of the user's language changed since the last ones received. */
	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		String language = MediktorCoreApp.getInstance().getServerInfo().getLanguage();
		json.put("language", language);
		Long since = lastEditedByLanguage != null ? lastEditedByLanguage.get(language) : null;
		// A language with no texts yet asks from 0, that is, for everything. Otherwise it asks
		// from its last time, for example 500 after a reply with lastEdited 500.
		json.put("sinceDate", texts.containsKey(language) && since != null ? since : 0L);
		return json;
	}
}
