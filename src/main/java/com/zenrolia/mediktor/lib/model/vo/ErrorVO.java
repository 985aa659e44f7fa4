package com.zenrolia.mediktor.lib.model.vo;

/** An error a server reply carries (GenericVO reads it from the reply's "error"). */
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
}
