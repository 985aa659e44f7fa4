/*
 * Carries a user search in both directions. The setters fill the filters and the page, and
 * toMdkApiJson writes them as the request. On the reply, the inherited loader reads the
 * "externUsers" array into items, while loadListDataFromService picks up totalCount.
 * toMdkChatbotApiJson turns the loaded users into a plain array of ids and names.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Users, such as the specialists of a search. As a request it carries the search: the filters
 * and the page (offset and count); the reply adds the total number found.
 */
@SuppressWarnings("serial")
public class ExternUserVL extends GenericVL<ExternUserVO> {

	private int offset;
	private int count;
	/**
	 * Null until a reply sets it, and null again when a reply carries no total.
	 */
	private Integer totalCount;
	private String searchFilter;
	private ArrayList<String> productsFilter;
	private ArrayList<String> specialtiesFilter;
	private ArrayList<String> obligatoryCategoriesFilter;

	@Override
	protected ExternUserVO newItem() {
		return new ExternUserVO();
	}

	@Override
	protected String getJsonListKey() {
		return "externUsers";
	}

	@Override
	protected void loadListDataFromService(String webServiceType, JSONObject root) throws Exception {
		// org.json's isNull is true both for a missing key and for a JSON null, so either case
		// leaves totalCount null instead of throwing.
		totalCount = root.isNull("totalCount") ? null : Integer.valueOf(root.getInt("totalCount"));
	}

	public int getOffset() {
		return offset;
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

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setSearchFilter(String searchFilter) {
		this.searchFilter = searchFilter;
	}

	public ArrayList<String> getProductsFilter() {
		return productsFilter;
	}

	public void setProductsFilter(List<String> productsFilter) {
		// Copies the given list, so later changes to the caller's list don't alter the request;
		// the getter returns this copy itself.
		this.productsFilter = productsFilter == null ? null : new ArrayList<String>(productsFilter);
	}

	public ArrayList<String> getSpecialtiesFilter() {
		return specialtiesFilter;
	}

	public void setSpecialtiesFilter(List<String> specialtiesFilter) {
		this.specialtiesFilter = specialtiesFilter == null ? null : new ArrayList<String>(specialtiesFilter);
	}

	public void setObligatoryCategoriesFilter(List<String> obligatoryCategoriesFilter) {
		this.obligatoryCategoriesFilter = obligatoryCategoriesFilter == null ? null : new ArrayList<String>(obligatoryCategoriesFilter);
	}

	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("offset", offset);
		json.put("count", count);
		// org.json's put drops the key when the value is null, so an unset search or filter is
		// left out of the request rather than sent as null.
		json.put("search", searchFilter);
		json.put("products", productsFilter == null ? null : new JSONArray(productsFilter));
		json.put("specialties", specialtiesFilter == null ? null : new JSONArray(specialtiesFilter));
		json.put("obligatoryCategories", obligatoryCategoriesFilter == null ? null : new JSONArray(obligatoryCategoriesFilter));
		return json;
	}

	/** The users as the chatbot takes them: their ids and names. */
	public JSONArray toMdkChatbotApiJson() throws JSONException {
		// One object per user, in list order.
		JSONArray array = new JSONArray();
		for (ExternUserVO user : this) {
			JSONObject json = new JSONObject();
			json.put("externUserId", user.getExternUserId());
			json.put("name", user.getFullName());
			array.put(json);
		}
		return array;
	}
}
