package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.MessageVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat messages. As a request it asks for the messages changed since the last sync, or for a page
 * (offset and count) of one group's messages.
 */
@SuppressWarnings("serial")
public class MessageVL extends GenericVL<MessageVO> {

	private String groupId;
	private int offset;
	private int count;
	private boolean shouldScrollDown;
	private long sinceDate;

	@Override
	protected MessageVO newItem() {
		return new MessageVO();
	}

	@Override
	protected String getJsonListKey() {
		return "messages";
	}

	@Override
	protected void loadListDataFromService(String webServiceType, JSONObject root) throws Exception {
		sinceDate = root.optLong("lastEdited", sinceDate);
	}

	public static void removeSinceDate() {
		removeSinceDate(MessageVL.class);
	}

	/** Remembers the server time of this reply, so the next sync asks only for what came after. */
	public void saveSinceDate() {
		saveSinceDate(MessageVL.class, sinceDate);
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setPage(int offset, int count) {
		this.offset = offset;
		this.count = count;
	}

	public boolean isShouldScrollDown() {
		return shouldScrollDown;
	}

	public void setShouldScrollDown(boolean shouldScrollDown) {
		this.shouldScrollDown = shouldScrollDown;
	}

	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		if (groupId != null) {
			json.put("externUserGroupId", groupId);
			json.put("offset", offset);
			json.put("count", count);
		} else {
			json.put("sinceDate", getSinceDate(MessageVL.class));
		}
		return json;
	}
}
