/*
 * Loads the completions of a text: a title, the range of the text they would replace, and the
 * words, which TextAutoCompleteVL parses from the "words" array. Every field is read again on each
 * load.
 */
package com.zenrolia.mediktor.lib.model.ws;

import com.zenrolia.mediktor.lib.model.vl.TextAutoCompleteVL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The completions of a text: the words offered and the part of the text (from indexBegin to
 * indexEnd) that they would replace.
 */
@SuppressWarnings("serial")
public class TextAutoCompleteResponse extends GenericResponse {

	private String title;
	private Integer indexBegin;
	private Integer indexEnd;
	private TextAutoCompleteVL words = new TextAutoCompleteVL();

	public String getTitle() {
		return title;
	}

	public Integer getIndexBegin() {
		return indexBegin;
	}

	public Integer getIndexEnd() {
		return indexEnd;
	}

	public TextAutoCompleteVL getWords() {
		return words;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		title = json.isNull("title") ? null : json.getString("title");
		// A missing index stays null, so callers can tell it apart from 0.
		indexBegin = json.isNull("indexBegin") ? null : json.getInt("indexBegin");
		indexEnd = json.isNull("indexEnd") ? null : json.getInt("indexEnd");
		// Built apart and assigned last, so a parse that throws keeps the earlier word list, and a
		// reply without "words" leaves an empty list.
		TextAutoCompleteVL list = new TextAutoCompleteVL();
		JSONArray array = json.optJSONArray("words");
		if (array != null) {
			list.loadDataFromService(webServiceType, array);
		}
		words = list;
	}
}
