/*
 * Holds the conclusions from the reply's "conclusions" array, and loadListDataFromService reads
 * the summary fields from the same reply. Every load replaces the recommendation, the urgency, the
 * summary size and both specialist collections, so nothing from an earlier reply remains. The
 * summary getters build new lists holding at most summarySize items from the front.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.SessionConclusionVO;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The conclusions of a session, most likely first, with the summary the server made of them: the
 * recommendation, the urgency, the leading conclusions and the specialists to see (in all, and by
 * specialty).
 */
@SuppressWarnings("serial")
public class SessionConclusionVL extends GenericVL<SessionConclusionVO> {

	/**
	 * The number of items the summary lists hold when the reply gives no summarySize.
	 */
	private static final int DEFAULT_SUMMARY_SIZE = 3;

	private String summarySessionRecommendation;
	private int urgencyEnum;
	private int summarySize = DEFAULT_SUMMARY_SIZE;
	private ExternUserVL externUserList = new ExternUserVL();
	private HashMap<String, ExternUserVL> sessionCategorySessionExternUserListMap = new HashMap<String, ExternUserVL>();

	@Override
	protected SessionConclusionVO newItem() {
		return new SessionConclusionVO();
	}

	@Override
	protected String getJsonListKey() {
		return "conclusions";
	}

	@Override
	protected void loadListDataFromService(String webServiceType, JSONObject root) throws Exception {
		summarySessionRecommendation = root.isNull("recommendation") ? null : root.getString("recommendation");
		// -1 when the reply has no urgency.
		urgencyEnum = root.optInt("urgency", -1);
		summarySize = root.optInt("summarySize", DEFAULT_SUMMARY_SIZE);
		externUserList = new ExternUserVL();
		if (!root.isNull("externUsers")) {
			externUserList.loadDataFromService(webServiceType, root.get("externUsers"));
		}
		// Each key of externUsersBySpecialty becomes its own ExternUserVL, loaded from that key's
		// value.
		sessionCategorySessionExternUserListMap = new HashMap<String, ExternUserVL>();
		JSONObject byCategory = root.optJSONObject("externUsersBySpecialty");
		if (byCategory != null) {
			for (Iterator<String> keys = byCategory.keys(); keys.hasNext(); ) {
				String key = keys.next();
				ExternUserVL users = new ExternUserVL();
				users.loadDataFromService(webServiceType, byCategory.get(key));
				sessionCategorySessionExternUserListMap.put(key, users);
			}
		}
	}

	/**
	 * Returns this same list, not a copy.
	 */
	public SessionConclusionVL getSessionConclusions() {
		return this;
	}

	/** The leading conclusions, as many as the summary shows. */
	public SessionConclusionVL getSummarySessionConclusionList() {
		SessionConclusionVL summary = new SessionConclusionVL();
		// Example: 5 conclusions with summarySize 3 give the first three, and 2 conclusions give
		// both. A summarySize of 0 or less gives an empty list. The items are shared with this
		// list, not copied.
		for (int i = 0; i < size() && i < summarySize; i++) {
			summary.add(get(i));
		}
		return summary;
	}

	public String getSummarySessionRecommendation() {
		return summarySessionRecommendation;
	}

	public int getUrgencyEnum() {
		return urgencyEnum;
	}

	public ExternUserVL getExternUserList() {
		return externUserList;
	}

	/** The first specialists, as many as the summary shows. */
	public ExternUserVL getSummarySessionExternUserList() {
		ExternUserVL summary = new ExternUserVL();
		for (int i = 0; i < externUserList.size() && i < summarySize; i++) {
			summary.add(externUserList.get(i));
		}
		return summary;
	}

	/**
	 * Returns the live map, so changes made through it change this list's data.
	 */
	public Map<String, ExternUserVL> getSessionCategorySessionExternUserListMap() {
		return sessionCategorySessionExternUserListMap;
	}
}
