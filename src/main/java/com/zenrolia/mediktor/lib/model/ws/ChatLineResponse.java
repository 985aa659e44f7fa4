package com.zenrolia.mediktor.lib.model.ws;

import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;

import org.json.JSONObject;

/** The chat group a chat-line request opened; the callback runs once it has been created. */
@SuppressWarnings("serial")
public class ChatLineResponse extends GenericResponse {

	private ExternUserGroupVO externUserGroupVO = new ExternUserGroupVO();
	private transient Runnable onChatLineCreatedCallback;

	public ExternUserGroupVO getExternUserGroupVO() {
		return externUserGroupVO;
	}

	public void setOnChatLineCreatedCallback(Runnable onChatLineCreatedCallback) {
		this.onChatLineCreatedCallback = onChatLineCreatedCallback;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		// Chat-line and chatbot replies have the same shape, which the group reads as a chat line.
		ExternUserGroupVO group = new ExternUserGroupVO();
		group.loadDataFromService(WebServiceType.WEBSERVICE_CHAT_LINE, root);
		externUserGroupVO = group;
		if (onChatLineCreatedCallback != null && group.getExternUserGroupId() != null) {
			Runnable callback = onChatLineCreatedCallback;
			onChatLineCreatedCallback = null;
			callback.run();
		}
	}
}
