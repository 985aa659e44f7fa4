package com.zenrolia.mediktor.lib.model.vo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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
	private ArrayList<String> specialties = new ArrayList<String>();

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

	/** The names of the specialties that treat this condition. */
	public List<String> getSpecialties() {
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
		specialties = new ArrayList<String>();
		JSONArray names = json.optJSONArray("specialties");
		for (int i = 0; names != null && i < names.length(); i++) {
			specialties.add(names.getString(i));
		}
	}
}
