/*
 * Reads the relations from the "externUserExternUserList" array of a reply and offers them as the
 * whole list or as the first one alone.
 */
package com.zenrolia.mediktor.lib.model.ws;

import com.zenrolia.mediktor.lib.model.vl.ExternUserExternUserVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserExternUserVO;

import org.json.JSONArray;
import org.json.JSONObject;

/** The relations between users that a request found. */
@SuppressWarnings("serial")
public class ExternUserListResponse extends GenericResponse {

	/**
	 * Starts empty, so getResult gives null before any load.
	 */
	private ExternUserExternUserVL resultList = new ExternUserExternUserVL();

	public ExternUserExternUserVL getResultList() {
		return resultList;
	}

	/** The first relation found, or null. */
	public ExternUserExternUserVO getResult() {
		return resultList.isEmpty() ? null : resultList.get(0);
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONArray array = ((JSONObject) root).optJSONArray("externUserExternUserList");
		// Built apart and swapped in at the end, so a parse that throws leaves the previous
		// results in place, while a reply without the array clears them.
		ExternUserExternUserVL list = new ExternUserExternUserVL();
		if (array != null) {
			list.loadDataFromService(webServiceType, array);
		}
		resultList = list;
	}
}
