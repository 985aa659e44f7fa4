package com.zenrolia.mediktor.lib.model.vo;

import org.json.JSONObject;

/**
 * A possible condition that a session concluded, with its likelihood: a condition (its detail is
 * fetched into the same object), read from the session's JSON.
 */
@SuppressWarnings("serial")
public class SessionConclusionVO extends ConclusionVO {

	private int percentage;

	public int getPercentage() {
		return percentage;
	}

	/** The condition's fields as ConclusionVO reads them; a reply without a percentage keeps it. */
	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (!hasError() && root instanceof JSONObject) {
			percentage = ((JSONObject) root).optInt("percentage", percentage);
		}
	}
}
