/*
 * Loads one specialty from a server JSON object and gives its fields back read-only. The id the
 * base class works with is the specialty id. Loading stops at once if the base class has recorded
 * an error or the root is not a JSON object, and the earlier values are then kept.
 */
package com.zenrolia.mediktor.lib.model.vo;

import org.json.JSONObject;

/** A medical specialty. */
@SuppressWarnings("serial")
public class SpecialtyVO extends GenericVO {

	private String specialtyId;
	private String name;
	private String image;
	private String imageSection;
	private String descriptionExtended;
	private String tintColor;
	private int activeExternUserCount;

	@Override
	public String getId() {
		return specialtyId;
	}

	public String getSpecialtyId() {
		return specialtyId;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getImageSection() {
		return imageSection;
	}

	public String getDescriptionExtended() {
		return descriptionExtended;
	}

	public String getTintColor() {
		return tintColor;
	}

	public int getActiveExternUserCount() {
		return activeExternUserCount;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		// A key that is missing or JSON null gives null, because getString would throw for a
		// missing key.
		specialtyId = json.isNull("specialtyId") ? null : json.getString("specialtyId");
		name = json.isNull("name") ? null : json.getString("name");
		image = json.isNull("image") ? null : json.getString("image");
		imageSection = json.isNull("imageSection") ? null : json.getString("imageSection");
		descriptionExtended = json.isNull("descriptionExtended") ? null : json.getString("descriptionExtended");
		tintColor = json.isNull("tintColor") ? null : json.getString("tintColor");
		// A missing or null count becomes 0 rather than null, since the field is a primitive int.
		activeExternUserCount = json.isNull("activeExternUserCount") ? 0 : json.getInt("activeExternUserCount");
	}
}
