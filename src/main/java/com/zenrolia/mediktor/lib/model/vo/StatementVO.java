/*
 * Reads a statement from server JSON, including its options, as a list of statement responses, and
 * its media files. Apart from the option list, the values are read-only. Two statements are equal
 * when they share a non-null id, so they can be found and kept unique in collections; a statement
 * without an id equals only itself. Only the id is written back out.
 */
package com.zenrolia.mediktor.lib.model.vo;

import com.zenrolia.mediktor.lib.enums.QuestionType;
import com.zenrolia.mediktor.lib.model.vl.MediaFileVL;
import com.zenrolia.mediktor.lib.model.vl.StatementResponseVL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A statement of the symptom checker: a symptom or a question about one. A multiple-choice
 * question holds its options as inner statements, each with the answer given to it.
 */
@SuppressWarnings("serial")
public class StatementVO extends GenericVO {

	private String statementId;
	private String description;
	private String descriptionShort;
	private String descriptionExtended;
	/**
	 * Derived on load rather than read from the JSON.
	 */
	private Boolean hasDescriptionExtended;
	/**
	 * The raw code; getQuestionTypeEnum maps it through QuestionType.fromValue.
	 */
	private Integer questionType;
	private Integer multiAnswerMinCount;
	private Integer multiAnswerMaxCount;
	private Integer maxSelected;
	private String step;
	private StatementResponseVL innerStatementList;
	private MediaFileVL mediaFileVL;

	@Override
	public String getId() {
		return statementId;
	}

	public String getStatementId() {
		return statementId;
	}

	public String getDescription() {
		return description;
	}

	public String getDescriptionShort() {
		return descriptionShort;
	}

	public String getDescriptionExtended() {
		return descriptionExtended;
	}

	public Boolean getHasDescriptionExtended() {
		return hasDescriptionExtended;
	}

	public Integer getQuestionType() {
		return questionType;
	}

	/**
	 * A null code, from a missing key, is passed to fromValue as it is.
	 */
	public QuestionType getQuestionTypeEnum() {
		return QuestionType.fromValue(questionType);
	}

	public Integer getMultiAnswerMinCount() {
		return multiAnswerMinCount;
	}

	public Integer getMultiAnswerMaxCount() {
		return multiAnswerMaxCount;
	}

	public Integer getMaxSelected() {
		return maxSelected;
	}

	public String getStep() {
		return step;
	}

	public StatementResponseVL getInnerStatementList() {
		return innerStatementList;
	}

	public void setInnerStatementList(StatementResponseVL innerStatementList) {
		this.innerStatementList = innerStatementList;
	}

	public MediaFileVL getMediaFileVL() {
		return mediaFileVL;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		// A null id makes the result false even against another statement with a null id, so
		// id-less statements are equal only to themselves.
		return other instanceof StatementVO && statementId != null && statementId.equals(((StatementVO) other).statementId);
	}

	@Override
	public int hashCode() {
		// Falls back to the identity hash without an id, which agrees with equals using identity
		// in that case.
		return statementId != null ? statementId.hashCode() : super.hashCode();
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
		// The short text falls back to the full description when absent, so callers can show it
		// wherever a description exists.
		descriptionShort = json.isNull("descriptionShort") ? description : json.getString("descriptionShort");
		descriptionExtended = json.isNull("descriptionExtended") ? null : json.getString("descriptionExtended");
		// Example: an empty string gives false; any text with at least one character gives true.
		hasDescriptionExtended = descriptionExtended != null && descriptionExtended.length() > 0;
		questionType = json.isNull("questionType") ? null : Integer.valueOf(json.getInt("questionType"));
		multiAnswerMinCount = json.isNull("multiAnswerMinCount") ? null : Integer.valueOf(json.getInt("multiAnswerMinCount"));
		multiAnswerMaxCount = json.isNull("multiAnswerMaxCount") ? null : Integer.valueOf(json.getInt("multiAnswerMaxCount"));
		maxSelected = json.isNull("maxSelected") ? null : Integer.valueOf(json.getInt("maxSelected"));
		step = json.isNull("step") ? null : json.getString("step");
		// Reset before reading, so a reload without options or media drops those from an earlier
		// load instead of keeping them.
		innerStatementList = null;
		if (!json.isNull("innerStatementList")) {
			innerStatementList = new StatementResponseVL();
			// The raw value, normally an array, is handed to StatementResponseVL to parse into the
			// options.
			innerStatementList.loadDataFromService(webServiceType, json.get("innerStatementList"));
		}
		mediaFileVL = null;
		if (!json.isNull("mediaFiles")) {
			mediaFileVL = new MediaFileVL();
			mediaFileVL.loadDataFromService(webServiceType, json.get("mediaFiles"));
		}
	}

	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		// Only the id is written; the texts, options and media read from the server are left out.
		json.put("statementId", statementId);
		return json;
	}
}
