/*
 * Reads a category's id, name and statement ids from one reply object. A reply that carries an
 * error or is not an object leaves the fields as they were.
 */
package com.zenrolia.mediktor.lib.model.vo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A category of grouped statements (a part of the profile questionnaire) and its statements. */
@SuppressWarnings("serial")
public class CategoryVO extends GenericVO {

	private String categoryId;
	private String name;
	private ArrayList<String> statementIds = new ArrayList<String>();

	public String getCategoryId() {
		return categoryId;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<String> getStatementIds() {
		return statementIds;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		categoryId = json.isNull("categoryId") ? null : json.getString("categoryId");
		name = json.isNull("name") ? null : json.getString("name");
		// The ids are replaced, not merged, and kept in reply order. A missing statementIds array
		// leaves the list empty.
		statementIds = new ArrayList<String>();
		JSONArray ids = json.optJSONArray("statementIds");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			statementIds.add(ids.getString(i));
		}
	}
}
