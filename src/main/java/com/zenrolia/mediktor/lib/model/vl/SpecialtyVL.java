/*
 * Specialty list filled from the reply's "specialties" array. Without a sectionId it is a sync
 * request that sends the sinceDate stored for SpecialtyVL. With a sectionId it asks for that
 * section, and loading the reply also fills specialtyList and productList from the reply's
 * "specialties" and "products" arrays. getSpecialty searches this list first and then
 * specialtyList.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.SpecialtyVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Medical specialties. Asked for a section (a group of specialties shown together), the reply also
 * brings the section's specialties and products.
 */
@SuppressWarnings("serial")
public class SpecialtyVL extends GenericVL<SpecialtyVO> {

	private String sectionId;
	private SpecialtyVL specialtyList;
	private ProductVL productList;
	private long sinceDate;

	@Override
	protected SpecialtyVO newItem() {
		return new SpecialtyVO();
	}

	@Override
	protected String getJsonListKey() {
		return "specialties";
	}

	@Override
	protected void loadListDataFromService(String webServiceType, JSONObject root) throws Exception {
		// A reply without lastEdited keeps the earlier value. saveSinceDate stores it for the next
		// sync request.
		sinceDate = root.optLong("lastEdited", sinceDate);
		if (sectionId != null) {
			specialtyList = new SpecialtyVL();
			specialtyList.loadDataFromService(webServiceType, root.optJSONArray("specialties"));
			productList = new ProductVL();
			productList.loadDataFromService(webServiceType, root.optJSONArray("products"));
		}
	}

	public static void removeSinceDate() {
		removeSinceDate(SpecialtyVL.class);
	}

	public void saveSinceDate() {
		saveSinceDate(SpecialtyVL.class, sinceDate);
	}

	/** The specialty names, one after the other. */
	public String getDescription() {
		// Example: Cardiology and Dermatology give "Cardiology, Dermatology"; an empty list gives
		// an empty string.
		StringBuilder description = new StringBuilder();
		for (SpecialtyVO specialty : this) {
			if (description.length() > 0) {
				description.append(", ");
			}
			description.append(specialty.getName());
		}
		return description.toString();
	}

	public SpecialtyVO getSpecialty(String specialtyId) {
		for (SpecialtyVO specialty : this) {
			if (specialtyId != null && specialtyId.equals(specialty.getSpecialtyId())) {
				return specialty;
			}
		}
		// The check against this stops endless recursion when setSpecialtyList was given this list
		// itself.
		return specialtyList != null && specialtyList != this ? specialtyList.getSpecialty(specialtyId) : null;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public SpecialtyVL getSpecialtyList() {
		return specialtyList;
	}

	public void setSpecialtyList(SpecialtyVL specialtyList) {
		this.specialtyList = specialtyList;
	}

	public ProductVL getProductList() {
		return productList;
	}

	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		// A section request sends no sinceDate, and a sync request sends no sectionId.
		if (sectionId != null) {
			json.put("sectionId", sectionId);
		} else {
			json.put("sinceDate", getSinceDate(SpecialtyVL.class));
		}
		return json;
	}
}
