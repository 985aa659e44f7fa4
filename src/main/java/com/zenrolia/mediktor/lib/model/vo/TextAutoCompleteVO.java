package com.zenrolia.mediktor.lib.model.vo;

import org.json.JSONObject;

import java.util.Comparator;

/**
 * A word offered to complete the text typed; innerIndexBegin is how much of it was already typed.
 */
@SuppressWarnings("serial")
public class TextAutoCompleteVO extends GenericVO {

	/** The words that match more of the typed text first, then the shorter ones. */
	public static final Comparator<TextAutoCompleteVO> COMPARATOR_BEST_INTERSECTION = new Comparator<TextAutoCompleteVO>() {
		@Override
		public int compare(TextAutoCompleteVO first, TextAutoCompleteVO second) {
			int byMatch = Integer.compare(second.getInnerIndexBegin(), first.getInnerIndexBegin());
			if (byMatch != 0) {
				return byMatch;
			}
			return Integer.compare(length(first.getWord()), length(second.getWord()));
		}

		private int length(String word) {
			return word == null ? Integer.MAX_VALUE : word.length();
		}
	};

	private String word;
	private int innerIndexBegin;
	private boolean visible = true;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public int getInnerIndexBegin() {
		return innerIndexBegin;
	}

	/** The same index; the list of recent consultations marks its rows with -2 and -3 in it. */
	public int getInnerIndex() {
		return innerIndexBegin;
	}

	public void setInnerIndex(int innerIndexBegin) {
		this.innerIndexBegin = innerIndexBegin;
	}

	public boolean isVisible() {
		return visible;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError()) {
			return;
		}
		if (root instanceof JSONObject) {
			JSONObject json = (JSONObject) root;
			word = json.isNull("word") ? null : json.getString("word");
			innerIndexBegin = json.optInt("innerIndexBegin", 0);
			visible = json.optBoolean("visible", true);
		} else if (root instanceof String) {
			word = (String) root;
		}
	}
}
