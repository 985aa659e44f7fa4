package com.zenrolia.mediktor.lib.model.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks the server whether its services are up. */
@SuppressWarnings("serial")
public class ServiceCheckVO extends GenericVO {



	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		return json;
	}
}
