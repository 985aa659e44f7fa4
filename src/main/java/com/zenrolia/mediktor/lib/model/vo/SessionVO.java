/*
 * Holds the app's side of one session exchange: toMdkApiJson builds the request from the id,
 * reason, validation flag, pending answers and any similarity variants, and loadDataFromService
 * folds the reply back in. Between the two, callers record answers with setAnswer or
 * setStatementAnswer, and getCountSelected merges those pending answers with the current
 * question's own responses. A full reply replaces the question, recognition, recommendations,
 * conclusions and the optional numbers, then empties the pending answers; a reply that has
 * sessionInfoHtml and no sessionId changes only that text.
 */
package com.zenrolia.mediktor.lib.model.vo;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vl.RelatedSimilarityVariantVL;
import com.zenrolia.mediktor.lib.model.vl.SessionConclusionVL;
import com.zenrolia.mediktor.lib.model.vl.StatementResponseVL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A symptom-check session. The server keeps its state: the phase it is in (phase 0 is the
 * interview, with subphase 1 validating the symptoms recognised in the reason, 2 asking questions,
 * 255 done), the next question, what was recognised and the conclusions. The answers given here
 * and not sent yet travel with the next request.
 */
@SuppressWarnings("serial")
public class SessionVO extends GenericVO {

	private String sessionId;
	private String reason;
	private Date date;
	/**
	 * These fields are boxed, but never null: a load whose reply lacks phase or subPhase resets
	 * them to 0.
	 */
	private Integer phase = 0;
	private Integer subPhase = 0;
	private int finalizationPercentage;
	/**
	 * Always sent, as false unless it was set; replies do not change it.
	 */
	private boolean inputValidation;
	private StatementVO nextStatement;
	/**
	 * Holds pending answers only: every full reply replaces the list with an empty one, and
	 * setAnswers turns null into an empty list.
	 */
	private StatementResponseVL answers = new StatementResponseVL();
	private StatementResponseVL inputRecognition = new StatementResponseVL();
	private ArrayList<StatementVO> inputRecommendation = new ArrayList<StatementVO>();
	private SessionConclusionVL sessionConclusions;
	private RelatedSimilarityVariantVL similarityVariantList;
	private String sessionInfoHtml;
	/**
	 * fc through gl stay null when a reply lacks them, so zero and absent can be told apart.
	 */
	private Double fc;
	private Double temperature;
	private Double tas;
	private Double tad;
	private Double fr;
	private Double sat;
	private Double gl;

	@Override
	public String getId() {
		return sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Date getDate() {
		return date;
	}

	public Integer getPhase() {
		return phase;
	}

	public Integer getSubPhase() {
		return subPhase;
	}

	public int getFinalizationPercentage() {
		return finalizationPercentage;
	}

	public void setInputValidation(boolean inputValidation) {
		this.inputValidation = inputValidation;
	}

	public StatementVO getNextStatement() {
		return nextStatement;
	}

	public boolean hasNextAnswer() {
		return nextStatement != null;
	}

	/** The answers given and not sent yet. */
	public StatementResponseVL getAnswers() {
		return answers;
	}

	public void setAnswers(StatementResponseVL answers) {
		this.answers = answers != null ? answers : new StatementResponseVL();
	}

	public boolean hasNonSentStatements() {
		return !answers.isEmpty();
	}

	/** Records an answer; a later answer to the same statement replaces the earlier one. */
	public void setAnswer(StatementResponseVO answer) {
		answers.setStatement(answer);
	}

	public void setStatementAnswer(StatementVO statement, StatementResponseEnum response) {
		setAnswer(new StatementResponseVO(statement, response));
	}

	/** The options of the current question answered yes or probably yes. */
	public int getCountSelected() {
		int count = 0;
		// Each option of the current question counts when its answer is YES or P_YES, and a
		// pending answer takes precedence over the option's own response. For example, with three
		// options where the first was answered YES here, the second came back P_YES and the third
		// NO, the result is 2. With no question or no inner list the result is 0.
		if (nextStatement != null && nextStatement.getInnerStatementList() != null) {
			for (StatementResponseVO option : nextStatement.getInnerStatementList()) {
				// containsStatementItem gives the list index, or a negative value when the option
				// has no pending answer.
				int index = answers.containsStatementItem(option.getStatement());
				Object response = index >= 0 ? answers.get(index).getResponse() : option.getResponse();
				if (StatementResponseEnum.YES.equivalent(response) || StatementResponseEnum.P_YES.equivalent(response)) {
					count++;
				}
			}
		}
		return count;
	}

	public StatementResponseVL getInputRecognition() {
		return inputRecognition;
	}

	public List<StatementVO> getInputRecommendation() {
		return inputRecommendation;
	}

	public SessionConclusionVL getSessionConclusions() {
		return sessionConclusions;
	}

	public void setSimilarityVariantList(RelatedSimilarityVariantVL similarityVariantList) {
		this.similarityVariantList = similarityVariantList;
	}

	public String getSessionInfoHtml() {
		return sessionInfoHtml;
	}

	public void setSessionInfoHtml(String sessionInfoHtml) {
		this.sessionInfoHtml = sessionInfoHtml;
	}

	public Double getFc() {
		return fc;
	}

	public Double getTemperature() {
		return temperature;
	}

	public Double getTas() {
		return tas;
	}

	public Double getTad() {
		return tad;
	}

	public Double getFr() {
		return fr;
	}

	public Double getSat() {
		return sat;
	}

	public Double getGl() {
		return gl;
	}

	/** Keeps the session on the device, for a user who is not signed in. */
	public void saveNewSessionData() {
		MediktorCoreApp.getBO(SessionBO.class).saveSession(this);
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		// A reply that only carries sessionInfoHtml sets that text and returns, leaving every
		// other field and the pending answers untouched; when sessionId is present too, the rest
		// is read as usual.
		if (json.has("sessionInfoHtml")) {
			sessionInfoHtml = json.isNull("sessionInfoHtml") ? null : json.getString("sessionInfoHtml");
			if (!json.has("sessionId")) {
				return;
			}
		}
		// Id, reason and date keep their current values when omitted, while phase, subphase and
		// percentage fall back to 0.
		sessionId = json.isNull("sessionId") ? sessionId : json.getString("sessionId");
		reason = json.isNull("reason") ? reason : json.getString("reason");
		date = json.isNull("date") ? date : new Date(json.getLong("date"));
		phase = json.isNull("phase") ? 0 : json.getInt("phase");
		subPhase = json.isNull("subPhase") ? 0 : json.getInt("subPhase");
		finalizationPercentage = json.isNull("finalizationPercentage") ? 0 : json.getInt("finalizationPercentage");
		// Question, recognition, recommendations and conclusions are rebuilt from scratch, so
		// anything the reply omits is cleared instead of being kept from the previous step.
		nextStatement = null;
		if (!json.isNull("nextStatement")) {
			nextStatement = new StatementVO();
			nextStatement.loadDataFromService(webServiceType, json.getJSONObject("nextStatement"));
		}
		inputRecognition = new StatementResponseVL();
		if (!json.isNull("inputRecognition")) {
			inputRecognition.loadDataFromService(webServiceType, json.get("inputRecognition"));
		}
		inputRecommendation = new ArrayList<StatementVO>();
		JSONArray recommendation = json.optJSONArray("inputRecommendation");
		// A missing or non-array inputRecommendation leaves the list empty.
		for (int i = 0; recommendation != null && i < recommendation.length(); i++) {
			StatementVO statement = new StatementVO();
			statement.loadDataFromService(webServiceType, recommendation.getJSONObject(i));
			inputRecommendation.add(statement);
		}
		sessionConclusions = null;
		if (!json.isNull("sessionConclusions")) {
			sessionConclusions = new SessionConclusionVL();
			sessionConclusions.loadDataFromService(webServiceType, json.get("sessionConclusions"));
		}
		// The pending answers are cleared only after all of this parsing, so an exception anywhere
		// above keeps them for the next request.
		fc = optDouble(json, "fc");
		temperature = optDouble(json, "temperature");
		tas = optDouble(json, "tas");
		tad = optDouble(json, "tad");
		fr = optDouble(json, "fr");
		sat = optDouble(json, "sat");
		gl = optDouble(json, "gl");
		// The server has taken the answers that were sent with the request.
		answers = new StatementResponseVL();
	}

	private static Double optDouble(JSONObject json, String key) throws JSONException {
		// Gives null for a missing or null key; a value that cannot be read as a number throws
		// JSONException.
		return json.isNull(key) ? null : Double.valueOf(json.getDouble(key));
	}

	/** The request: the session, its reason and the answers not sent yet. */
	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		// A null sessionId or reason is left out by put, while answers is always present, as an
		// empty array right after a reply has been loaded.
		json.put("sessionId", sessionId);
		json.put("reason", reason);
		json.put("inputValidation", inputValidation);
		json.put("answers", answers.toMdkApiJsonArray());
		// Similarity variants are sent only when set, and loading a reply does not clear them, so
		// they go with every later request.
		if (similarityVariantList != null) {
			json.put("similarityVariantList", similarityVariantList.toMdkApiJsonArray());
		}
		return json;
	}
}
