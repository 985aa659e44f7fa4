package com.zenrolia.mediktor.lib.model.ws;

import com.zenrolia.mediktor.lib.model.vo.GenericVO;

/** A reply object that keeps the request it answers. */
@SuppressWarnings("serial")
public class GenericResponse extends GenericVO {

	private GenericRequest request;

	public GenericRequest getRequest() {
		return request;
	}

	public void setRequest(GenericRequest request) {
		this.request = request;
	}
}
