package com.zenrolia.mediktor.lib.model.ws;

import org.json.JSONException;
import org.json.JSONObject;

/** The text typed so far, to be completed into symptoms. */
@SuppressWarnings("serial")
public class TextAutoCompleteRequest extends GenericRequest {

	private String word;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("text", word);
		return json;
	}
}
