/*
 * Holds the answer to one statement and moves it between server JSON and the app. The answer lives
 * in two slots that exclude each other: an enum, or a number with a flag saying whether it was
 * whole. setResponse is the one place that fills them, so getResponse, loading and toMdkApiJson
 * agree. loadDataFromService reads the nested statement and the answer, choosing number or enum
 * from responseType. toMdkApiJson writes the answer back with the same responseType tag, and
 * toChatbotMdkApiJson adds the statement text.
 */
package com.zenrolia.mediktor.lib.model.vo;

import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer given to a statement: one of the yes/no answers, or a number (a whole number such as
 * an age, or a measure). The answer is kept typed, so it survives being written to JSON and read
 * back.
 */
@SuppressWarnings("serial")
public class StatementResponseVO extends GenericVO {

	/**
	 * The statement answered; its id doubles as this object's id.
	 */
	private StatementVO statement;
	private StatementResponseEnum responseEnum;
	private Double responseNumber;
	/**
	 * True when the number came from an Integer or Long; getResponse and toMdkApiJson use it to
	 * give back an int instead of a fractional value.
	 */
	private boolean responseInteger;
	private Integer answerSource;
	private String responsibleStatementId;

	public StatementResponseVO() {
	}

	/**
	 * Copies field by field; the StatementVO is shared with the other object, not duplicated.
	 */
	public StatementResponseVO(StatementResponseVO other) {
		this.statement = other.statement;
		this.responseEnum = other.responseEnum;
		this.responseNumber = other.responseNumber;
		this.responseInteger = other.responseInteger;
		this.answerSource = other.answerSource;
		this.responsibleStatementId = other.responsibleStatementId;
	}

	public StatementResponseVO(StatementVO statement, StatementResponseEnum response) {
		this.statement = statement;
		setResponse(response);
	}

	public StatementResponseVO(StatementVO statement, Integer response) {
		this.statement = statement;
		setResponse(response);
	}

	public StatementResponseVO(StatementVO statement, Float response) {
		this.statement = statement;
		setResponse(response);
	}

	public StatementVO getStatement() {
		return statement;
	}

	/** A StatementResponseEnum, an Integer or a Float, as it was set; null before an answer. */
	public Object getResponse() {
		if (responseEnum != null) {
			return responseEnum;
		}
		if (responseNumber == null) {
			return null;
		}
		// Example: a Long 42 was stored as 42.0 with the flag set, so this returns Integer 42; a
		// Float 37.5 returns Float 37.5.
		return responseInteger ? (Object) Integer.valueOf(responseNumber.intValue()) : (Object) Float.valueOf(responseNumber.floatValue());
	}

	public void setResponse(Object response) {
		// All three slots are cleared first, so an answer of another kind never leaves the old one
		// behind, and a null argument clears the answer.
		responseEnum = null;
		responseNumber = null;
		responseInteger = false;
		if (response instanceof StatementResponseEnum) {
			responseEnum = (StatementResponseEnum) response;
		} else if (response instanceof Number) {
			responseNumber = ((Number) response).doubleValue();
			// Other Number types, Double among them, count as fractional and come back from
			// getResponse as Float.
			responseInteger = response instanceof Integer || response instanceof Long;
		} else if (response != null) {
			// Any other non-null value, such as a string or boolean, is handed to
			// StatementResponseEnum.fromValue to be mapped to an answer.
			responseEnum = StatementResponseEnum.fromValue(response);
		}
	}

	public Integer getAnswerSource() {
		return answerSource;
	}

	public void setAnswerSource(Integer answerSource) {
		this.answerSource = answerSource;
	}

	public void setResponsibleStatementId(String responsibleStatementId) {
		this.responsibleStatementId = responsibleStatementId;
	}

	@Override
	public String getId() {
		// Null while no statement is set, as before any load.
		return statement != null ? statement.getStatementId() : null;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		statement = new StatementVO();
		// Without a nested "statement" object, the statement is read from this same root, so its
		// id comes from the top-level "statementId".
		statement.loadDataFromService(webServiceType, json.isNull("statement") ? json : json.getJSONObject("statement"));
		answerSource = json.isNull("answerSource") ? null : Integer.valueOf(json.getInt("answerSource"));
		responsibleStatementId = json.isNull("responsibleStatementId") ? null : json.getString("responsibleStatementId");
		Object response = json.isNull("response") ? null : json.get("response");
		// A number is taken as a number only when responseType is "number"; any other response,
		// numbers included, goes through StatementResponseEnum.fromValue, so an answer code sent
		// as a number still ends up as the enum.
		if (response instanceof Number && !json.isNull("responseType") && "number".equals(json.getString("responseType"))) {
			Number number = (Number) response;
			// Whole JSON numbers become Integer and the rest Float, the same split setResponse
			// keeps for values set in the app.
			setResponse(number instanceof Integer || number instanceof Long ? (Object) Integer.valueOf(number.intValue()) : (Object) Float.valueOf(number.floatValue()));
		} else {
			setResponse(response == null ? null : StatementResponseEnum.fromValue(response));
		}
	}

	/** The answer as the server takes it: the statement id, the answer and who gave it. */
	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		// org.json's put removes the key when given null, so a missing statement, answer source or
		// responsible id leaves its key out.
		json.put("statementId", statement != null ? statement.getStatementId() : null);
		// An unanswered response carries neither "response" nor "responseType".
		if (responseEnum != null) {
			json.put("response", responseEnum.getValue());
			json.put("responseType", "answer");
		} else if (responseNumber != null) {
			// Whole values are written without a fraction, and the "number" tag lets
			// loadDataFromService read them back as numbers rather than answer codes.
			json.put("response", responseInteger ? (Object) responseNumber.intValue() : (Object) responseNumber);
			json.put("responseType", "number");
		}
		json.put("answerSource", answerSource);
		json.put("responsibleStatementId", responsibleStatementId);
		return json;
	}

	/** The same answer, with the statement's text, for a chatbot message. */
	public JSONObject toChatbotMdkApiJson() throws JSONException {
		JSONObject json = toMdkApiJson();
		if (statement != null) {
			// Added only when there is a statement; a null description leaves the key out.
			json.put("description", statement.getDescription());
		}
		return json;
	}
}
