/*
 * Holds feedback fixed at construction and only writes it out: toMdkApiJson turns the six
 * constructor arguments into the request body, and this class adds no parsing of a reply.
 */
package com.zenrolia.mediktor.lib.model.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** Feedback of the user about the app or a session. */
@SuppressWarnings("serial")
public class FeedbackVO extends GenericVO {

	private String externUserId;
	private String sessionId;
	private String feedbackType;
	private String subject;
	private String text;
	private String extraData;

	public FeedbackVO(String externUserId, String sessionId, String feedbackType, String subject, String text, String extraData) {
		this.externUserId = externUserId;
		this.sessionId = sessionId;
		this.feedbackType = feedbackType;
		this.subject = subject;
		this.text = text;
		this.extraData = extraData;
	}

	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		// Null arguments, such as a missing sessionId, are dropped from the JSON by put instead of
		// being sent as null.
		json.put("externUserId", externUserId);
		json.put("sessionId", sessionId);
		json.put("feedbackType", feedbackType);
		json.put("subject", subject);
		json.put("text", text);
		json.put("extraData", extraData);
		return json;
	}
}
