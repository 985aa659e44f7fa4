/*
 * Collects the parameters of a chat-line request, which are the user, the product and whether the
 * line should be created, and sends them as one JSON object.
 */
package com.zenrolia.mediktor.lib.model.ws;

import org.json.JSONException;
import org.json.JSONObject;

/** Opens (or finds) the chat with a user, for a product. */
@SuppressWarnings("serial")
public class ChatLineRequest extends GenericRequest {

	private String externUserId;
	private String productId;
	/**
	 * Defaults to false and is always sent.
	 */
	private boolean createChatLine;

	public void setExternUserId(String externUserId) {
		this.externUserId = externUserId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setCreateChatLine(boolean createChatLine) {
		this.createChatLine = createChatLine;
	}

	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		// A null id leaves its key out, since org.json's put removes a key given null.
		json.put("externUserId", externUserId);
		json.put("productId", productId);
		json.put("createChatLine", createChatLine);
		return json;
	}
}
