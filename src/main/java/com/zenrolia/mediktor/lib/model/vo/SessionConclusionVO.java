package com.zenrolia.mediktor.lib.model.vo;

import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import org.json.JSONObject;

/** A possible condition that a session concluded, with its likelihood. */
@SuppressWarnings("serial")
public class SessionConclusionVO extends GenericVO {

	private String conclusionId;
	private String description;
	private String descriptionExtended;
	private String descriptionExtendedUrl;
	private int percentage;
	private Integer urgencyEnum;
	private boolean hasDescriptionExtended;
	private SpecialtyVL specialties;

	@Override
	public String getId() {
		return conclusionId;
	}

	public String getConclusionId() {
		return conclusionId;
	}

	public String getDescription() {
		return description;
	}

	public String getDescriptionExtended() {
		return descriptionExtended;
	}

	public String getDescriptionExtendedUrl() {
		return descriptionExtendedUrl;
	}

	public int getPercentage() {
		return percentage;
	}

	public Integer getUrgencyEnum() {
		return urgencyEnum;
	}

	public boolean isHasDescriptionExtended() {
		return hasDescriptionExtended;
	}

	public SpecialtyVL getSpecialties() {
		return specialties;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		conclusionId = json.isNull("conclusionId") ? null : json.getString("conclusionId");
		description = json.isNull("description") ? null : json.getString("description");
		descriptionExtended = json.isNull("descriptionExtended") ? null : json.getString("descriptionExtended");
		descriptionExtendedUrl = json.isNull("descriptionExtendedUrl") ? null : json.getString("descriptionExtendedUrl");
		percentage = json.optInt("percentage", 0);
		urgencyEnum = json.isNull("urgencyEnum") ? null : Integer.valueOf(json.getInt("urgencyEnum"));
		hasDescriptionExtended = !json.isNull("hasDescriptionExtended") && json.getBoolean("hasDescriptionExtended");
		if (!json.isNull("specialties")) {
			specialties = new SpecialtyVL();
			specialties.loadDataFromService(webServiceType, json.get("specialties"));
		}
	}
}
