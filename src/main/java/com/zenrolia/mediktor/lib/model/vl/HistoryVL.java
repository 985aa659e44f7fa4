package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's past activity: symptom-check sessions and closed chats. As a request it carries the
 * user and the page (offset and count); the reply holds that page.
 */
@SuppressWarnings("serial")
public class HistoryVL extends GenericVL<GenericVO> {

	private String externUserId;
	private int offset;
	private int count;

	@Override
	protected GenericVO newItem() {
		return new SessionVO();
	}

	@Override
	protected String getJsonListKey() {
		return "sessions";
	}

	/** After a reply, the count is the number of items the page held. */
	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (!hasError()) {
			count = size();
		}
	}

	public String getExternUserId() {
		return externUserId;
	}

	public void setExternUserId(String externUserId) {
		this.externUserId = externUserId;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/** Adds the items not listed yet and replaces the listed ones (same class and id). */
	public void addOrUpdateItems(HistoryVL other) {
		for (GenericVO item : other) {
			int index = indexOfItem(item);
			if (index >= 0) {
				set(index, item);
			} else {
				add(item);
			}
		}
	}

	protected int indexOfItem(GenericVO item) {
		String id = idOf(item);
		for (int i = 0; id != null && i < size(); i++) {
			if (get(i).getClass() == item.getClass() && id.equals(idOf(get(i)))) {
				return i;
			}
		}
		return -1;
	}

	private static String idOf(GenericVO item) {
		return item instanceof ExternUserGroupVO ? ((ExternUserGroupVO) item).getExternUserGroupId() : item.getId();
	}

	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("externUserId", externUserId);
		json.put("offset", offset);
		json.put("count", count);
		return json;
	}
}
