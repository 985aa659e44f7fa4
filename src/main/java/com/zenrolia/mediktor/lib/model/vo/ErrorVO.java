package com.zenrolia.mediktor.lib.model.vo;

import org.json.JSONObject;

/** An error a server reply carries. */
@SuppressWarnings("serial")
public class ErrorVO extends GenericVO {

	private String code;
	private String description;
	private Boolean retry;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRetry(Boolean retry) {
		this.retry = retry;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		code = json.isNull("code") ? null : json.getString("code");
		description = json.isNull("description") ? null : json.getString("description");
		retry = json.isNull("retry") ? null : Boolean.valueOf(json.getBoolean("retry"));
	}
}
