/*
 * Holds one user's profile and partner data, the nested specialty, product and similarity lists,
 * and the answers to the profile questions. loadDataFromService takes one of two paths. A status
 * push updates only the typing group and the online flag. Any other reply replaces every profile
 * field and rebuilds the nested lists. Both paths end by saving the user through ExternUserBO.
 * toMdkApiJson sends back the editable part of the profile, and chat groups are not held here but
 * looked up from ExternUserGroupBO by this user's id.
 */
package com.zenrolia.mediktor.lib.model.vo;

import android.app.Activity;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.R;
import com.zenrolia.mediktor.lib.business.ExternUserBO;
import com.zenrolia.mediktor.lib.business.ExternUserGroupBO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.enums.EnumHeight;
import com.zenrolia.mediktor.lib.enums.EnumMetric;
import com.zenrolia.mediktor.lib.enums.EnumWeight;
import com.zenrolia.mediktor.lib.model.support.Sex;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupVL;
import com.zenrolia.mediktor.lib.model.vl.ExternUserProductVL;
import com.zenrolia.mediktor.lib.model.vl.RelatedSimilarityVariantVL;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.lib.model.vl.StatementResponseVL;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A user: the patient using the app, or a specialist (a partner) they can consult. Stored on the
 * device as a whole (see ExternUserBO).
 */
@SuppressWarnings("serial")
public class ExternUserVO extends GenericVO {

	/**
	 * Doubles as getId. While it is null, save does nothing and getExternUserGroups returns null.
	 */
	private String externUserId;
	private String username;
	private String name;
	private String surname;
	private String image;
	private String imageFace;
	private String imageBack;
	/**
	 * Held as the raw number from the reply and sent back unchanged. getSex and setSex convert it
	 * through Sex.
	 */
	private Integer sex;
	/**
	 * Read from, and sent as, milliseconds since the epoch.
	 */
	private Date birthdate;
	private Integer height;
	private Integer weight;
	private EnumMetric metricEnum;
	private EnumHeight heightEnum;
	private EnumWeight weightEnum;
	/**
	 * A full load sets partner to false when the reply lacks it, while activePartner stays null in
	 * that case.
	 */
	private Boolean partner;
	private Boolean activePartner;
	private boolean online;
	private Double valuation;
	private Integer valuationCount;
	private String trackingCode;
	private String legalTermsDate;
	/**
	 * The group the user is typing in, as reported by status pushes. It is null when the push
	 * gives none.
	 */
	private String writingInExternUserGroupId;
	/**
	 * Only sent, by toMdkApiJson; no reply sets these.
	 */
	private String newPassword;
	private String oldPassword;
	/**
	 * The reply's lastEdited, or 0 when it has none.
	 */
	private long lastEdited;
	private SpecialtyVL specialties = new SpecialtyVL();
	private ExternUserProductVL externUserProducts = new ExternUserProductVL();
	/**
	 * Answers keyed by category id, one list per category.
	 */
	private HashMap<String, StatementResponseVL> staticAnswers = new HashMap<String, StatementResponseVL>();
	private RelatedSimilarityVariantVL similarityVariantList = new RelatedSimilarityVariantVL();

	@Override
	public String getId() {
		return externUserId;
	}

	public String getExternUserId() {
		return externUserId;
	}

	public String getUsername() {
		return username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Examples: "Ana" with an empty surname gives "Ana", a null name with "Ruiz" gives "Ruiz",
	 * both give "Ana Ruiz", and both null give "".
	 */
	public String getFullName() {
		if (surname == null || surname.isEmpty()) {
			return name == null ? "" : name;
		}
		return name == null ? surname : name + " " + surname;
	}

	public String getImage() {
		return image;
	}

	public String getImageFace() {
		return imageFace;
	}

	public String getImageBack() {
		return imageBack;
	}

	/**
	 * Returns the same drawable resource for every user.
	 */
	public int getPlaceholderImage() {
		return R.drawable.unknown;
	}

	public Sex getSex() {
		return Sex.valueOf(sex);
	}

	public void setSex(Sex sex) {
		this.sex = sex == null ? null : sex.getValue();
	}

	public Date getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(Date birthdate) {
		this.birthdate = birthdate;
	}

	/** The age in whole years on the given birth date, or null without one. */
	public String getAgeStr(Activity activity, Date birthdate) {
		if (birthdate == null) {
			return null;
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthdate);
		Calendar today = Calendar.getInstance();
		// Takes the year difference, less one while this year's birthday is still ahead. A
		// difference of 30 with the birthday later this month, or in a later month, gives 29.
		int years = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			years--;
		}
		// A birth date in the future gives a negative count, which becomes 0.
		return String.valueOf(Math.max(years, 0));
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public EnumMetric getMetricEnum() {
		return metricEnum;
	}

	public void setMetricEnum(EnumMetric metricEnum) {
		this.metricEnum = metricEnum;
	}

	public EnumHeight getHeightEnum() {
		return heightEnum;
	}

	public void setHeightEnum(EnumHeight heightEnum) {
		this.heightEnum = heightEnum;
	}

	public EnumWeight getWeightEnum() {
		return weightEnum;
	}

	public void setWeightEnum(EnumWeight weightEnum) {
		this.weightEnum = weightEnum;
	}

	public Boolean isPartner() {
		// Never null: a null flag reads as false.
		return partner != null && partner;
	}

	public Boolean isActivePartner() {
		// May be null when the reply did not say.
		return activePartner;
	}

	public boolean isOnline() {
		return online;
	}

	public Double getValuation() {
		return valuation;
	}

	public Integer getValuationCount() {
		return valuationCount;
	}

	public String getTrackingCode() {
		return trackingCode;
	}

	public String getlegalTermsDate() {
		return legalTermsDate;
	}

	public void setlegalTermsDate(String legalTermsDate) {
		this.legalTermsDate = legalTermsDate;
	}

	public String getWritingInExternUserGroupId() {
		return writingInExternUserGroupId;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public long getLastEdited() {
		return lastEdited;
	}

	public SpecialtyVL getSpecialties() {
		return specialties;
	}

	public ExternUserProductVL getExternUserProducts() {
		return externUserProducts;
	}

	public Map<String, StatementResponseVL> getStaticAnswersHashMap() {
		return staticAnswers;
	}

	public void setStaticAnswers(String categoryId, StatementResponseVL answers) {
		// Replaces any earlier list for that category.
		staticAnswers.put(categoryId, answers);
	}

	public RelatedSimilarityVariantVL getSimilarityVariantList() {
		return similarityVariantList;
	}

	public void setSimilarityVariantList(RelatedSimilarityVariantVL similarityVariantList) {
		// A null list becomes an empty one, which toMdkApiJson relies on when it converts the
		// list.
		this.similarityVariantList = similarityVariantList != null ? similarityVariantList : new RelatedSimilarityVariantVL();
	}

	/** The stored chat groups this user is a member of. */
	public ExternUserGroupVL getExternUserGroups() {
		// Null without an id; otherwise the groups ExternUserGroupBO holds with this user as a
		// member.
		return externUserId == null ? null : MediktorCoreApp.getBO(ExternUserGroupBO.class).getGroupsWithMember(externUserId);
	}

	/** The stored chat groups this user shares with another one. */
	public ExternUserGroupVL getExternUserGroupsWithExternUser(String otherExternUserId) {
		// Never null: the result is empty when there is no id or no shared group.
		ExternUserGroupVL result = new ExternUserGroupVL();
		ExternUserGroupVL groups = getExternUserGroups();
		if (groups != null) {
			for (ExternUserGroupVO group : groups) {
				if (group.containsMember(otherExternUserId)) {
					result.add(group);
				}
			}
		}
		return result;
	}

	public void save() {
		// A user without an id is not saved.
		if (externUserId != null) {
			MediktorCoreApp.getBO(ExternUserBO.class).saveUser(this);
		}
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		// Keeps the id already held when the reply has none, so a reply about a known user keeps
		// its identity.
		externUserId = json.isNull("externUserId") ? externUserId : json.getString("externUserId");
		if (WebServiceType.WEBSERVICE_EXTERNUSER_STATUS.equals(webServiceType)) {
			// A status push: who is writing where, and whether the user is online.
			writingInExternUserGroupId = json.isNull("writingInExternUserGroupId") ? null : json.getString("writingInExternUserGroupId");
			// Unlike a full load, a missing online keeps the current value, and every other field
			// keeps its value through the save.
			online = json.optBoolean("online", online);
			save();
			return;
		}
		// From here on every field is overwritten. A key missing from the reply clears its field
		// to null or a default; it does not keep the old value.
		username = optString(json, "username");
		name = optString(json, "name");
		surname = optString(json, "surname");
		image = optString(json, "image");
		imageFace = optString(json, "imageFace");
		imageBack = optString(json, "imageBack");
		sex = json.isNull("sex") ? null : Integer.valueOf(json.getInt("sex"));
		birthdate = json.isNull("birthdate") ? null : new Date(json.getLong("birthdate"));
		height = json.isNull("height") ? null : Integer.valueOf(json.getInt("height"));
		weight = json.isNull("weight") ? null : Integer.valueOf(json.getInt("weight"));
		// One flag sets the unit system, the height unit and the weight unit together. A missing
		// flag means metric.
		boolean imperial = json.optBoolean("imperialUnits", false);
		metricEnum = imperial ? EnumMetric.IMPERIAL : EnumMetric.METRIC;
		heightEnum = imperial ? EnumHeight.IMPERIAL : EnumHeight.METRIC;
		weightEnum = imperial ? EnumWeight.IMPERIAL : EnumWeight.METRIC;
		partner = json.optBoolean("partner", false);
		activePartner = json.isNull("activePartner") ? null : Boolean.valueOf(json.getBoolean("activePartner"));
		// Here a missing online means offline.
		online = json.optBoolean("online", false);
		valuation = json.isNull("valuation") ? null : Double.valueOf(json.getDouble("valuation"));
		valuationCount = json.isNull("valuationCount") ? null : Integer.valueOf(json.getInt("valuationCount"));
		trackingCode = optString(json, "trackingCode");
		legalTermsDate = optString(json, "legalTermsDate");
		writingInExternUserGroupId = optString(json, "writingInExternUserGroupId");
		lastEdited = json.optLong("lastEdited", 0L);
		// Each nested list starts fresh, so nothing from an earlier load remains, and a missing or
		// null key leaves the list empty.
		specialties = new SpecialtyVL();
		if (!json.isNull("specialties")) {
			specialties.loadDataFromService(webServiceType, json.get("specialties"));
		}
		externUserProducts = new ExternUserProductVL();
		if (!json.isNull("externUserProducts")) {
			externUserProducts.loadDataFromService(webServiceType, json.get("externUserProducts"));
		}
		// Each key is a category id, and its value is loaded as that category's answers.
		JSONObject answers = json.optJSONObject("staticAnswers");
		staticAnswers = new HashMap<String, StatementResponseVL>();
		if (answers != null) {
			for (Iterator<String> keys = answers.keys(); keys.hasNext(); ) {
				String categoryId = keys.next();
				StatementResponseVL list = new StatementResponseVL();
				list.loadDataFromService(webServiceType, answers.get(categoryId));
				staticAnswers.put(categoryId, list);
			}
		}
		similarityVariantList = new RelatedSimilarityVariantVL();
		if (!json.isNull("similarityVariantList")) {
			similarityVariantList.loadDataFromService(webServiceType, json.get("similarityVariantList"));
		}
		// Every user a reply brings is kept, so that it is found by its id afterwards.
		save();
	}

	private static String optString(JSONObject json, String key) throws JSONException {
		// org.json's isNull is true both for a missing key and for an explicit null, so both give
		// null.
		return json.isNull(key) ? null : json.getString(key);
	}

	/** The profile as the server takes it when the user edits it. */
	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		// org.json drops a key whose value is put as null, so unset fields, such as a null surname
		// or no new password, are left out of the request.
		JSONObject json = new JSONObject();
		json.put("externUserId", externUserId);
		json.put("name", name);
		json.put("surname", surname);
		json.put("sex", sex);
		json.put("birthdate", birthdate == null ? null : birthdate.getTime());
		json.put("height", height);
		json.put("weight", weight);
		// Only metricEnum decides the flag, since heightEnum and weightEnum are not sent. A mixed
		// setting therefore comes back uniform on the next full load.
		json.put("imperialUnits", metricEnum == EnumMetric.IMPERIAL);
		json.put("legalTermsDate", legalTermsDate);
		json.put("newPassword", newPassword);
		json.put("oldPassword", oldPassword);
		JSONObject answers = new JSONObject();
		// Each category's answers go out as an array under that category's id.
		for (Map.Entry<String, StatementResponseVL> entry : staticAnswers.entrySet()) {
			answers.put(entry.getKey(), entry.getValue().toMdkApiJsonArray());
		}
		json.put("staticAnswers", answers);
		json.put("similarityVariantList", similarityVariantList.toMdkApiJsonArray());
		return json;
	}
}
