package com.zenrolia.mediktor.lib.business;

import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.ws.TextAutoCompleteResponse;

/** Completes the text the user types into symptoms the server knows. */
public class AutoCompleteBO extends GenericBO {

	public void doSendAutoCompleteWord(TextAutoCompleteResponse response) {
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_AUTOCOMPLETE, response);
	}
}
