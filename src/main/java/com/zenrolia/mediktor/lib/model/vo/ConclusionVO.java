/*
 * Holds one medical conclusion as sent by the web service and rebuilds it from JSON. Loading first
 * lets the parent read HTML texts and any error, and stops if an error was found. Otherwise it
 * copies the scalar fields with defaults for missing keys, rebuilds the nested specialty, symptom,
 * trigger and media lists, and keeps lastEdited from moving backwards. A detail response wraps the
 * conclusion in a "conclusion" key, so that object is unwrapped and loaded again with a null
 * service type.
 */
package com.zenrolia.mediktor.lib.model.vo;

import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.vl.MediaFileVL;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.lib.model.vl.SymptomTriggeringVL;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConclusionVO extends GenericVO {

	private String conclusionId;
	private String description;
	private String descriptionGeneral;
	private String icd9;
	private String icd10;
	private int level;
	private int urgency;
	private int severityEnum;
	private int urgencyEnum;
	private int frequencyEnum;
	private boolean isNasty;
	private int service;
	private boolean common;
	/**
	 * Plain specialty names from the "specialties" array, distinct from specialtieslist, which is
	 * built from "specialtyList".
	 */
	private List<String> specialties;
	/**
	 * transient keeps this out of Java serialization. Both getSpecialtiesList and
	 * getSpecialtieslist read it.
	 */
	transient SpecialtyVL specialtieslist;
	private SymptomTriggeringVL symptomsVL;
	private SymptomTriggeringVL triggeringVL ;
	private boolean hasDescriptionExtended;
	private String descriptionExtended;
	private String descriptionExtendedUrl;
	/**
	 * Read as a double and narrowed to float, so some precision may be lost.
	 */
	private float frecuency;
	private String genderEpidemiologyDescription;
	private String ageEpidemiologyDescription;
	/**
	 * Edit time as a long; a load only replaces it with an equal or newer value, or when the held
	 * value is 0.
	 */
	private long lastEdited;
	private MediaFileVL mediaFileVL;

	public ConclusionVO() {
	}

	/**
	 * Falls back to the parent's id until a conclusionId has been loaded or set.
	 */
	@Override
	public String getId() {
		if (conclusionId != null)
			return conclusionId;

		return super.getId();
	}

	public String getConclusionId() {
		return conclusionId;
	}

	public void setConclusionId(String conclusionId) {
		this.conclusionId = conclusionId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescriptionGeneral() {
		return descriptionGeneral;
	}

	public void setDescriptionGeneral(String descriptionGeneral) {
		this.descriptionGeneral = descriptionGeneral;
	}

	

	public String getIcd9() {
		return icd9;
	}

	public void setIcd9(String icd9) {
		this.icd9 = icd9;
	}

	public String getIcd10() {
		return icd10;
	}

	public void setIcd10(String icd10) {
		this.icd10 = icd10;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean getIsNasty() {
		return isNasty;
	}

	public SpecialtyVL getSpecialtiesList() {
		return specialtieslist;
	}

	public void setSpecialtiesList(SpecialtyVL specialtiesList) {
		this.specialtieslist = specialtiesList;
	}

	// Urgency is stored in and read from the level field
	public void setUrgency(int urgency) {
		this.level = urgency;
	}

	public int getUrgency() {
		return level;
	}

	/**
	 * For the detail service type, root must be a JSONObject or the cast throws. A second load on
	 * the same object overwrites every scalar field and list object. The exceptions are
	 * lastEdited, which is kept when the incoming value is older, and specialties, which is kept
	 * when its key is absent.
	 */
	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		

		if (hasError())
			return;

		// A null type never equals the detail constant, so the recursive call below cannot
		// re-enter this branch.
		if (WebServiceType.WEBSERVICE_CONCLUSION_DETAIL.equals(webServiceType)) {
			JSONObject modelRoot = (JSONObject) root;
			// Passing null as the type makes the parent skip HTML and error fields for the inner
			// object. When "conclusion" is null or absent, root is null, neither branch runs, and
			// the fields stay as they were.
			loadDataFromService(null, modelRoot.isNull("conclusion") ? null : modelRoot.get("conclusion"));
		} else if (root instanceof JSONObject) {
			JSONObject modelRoot = (JSONObject) root;
			// isNull is true both for a missing key and for JSON null, so absent strings become
			// null, absent numbers 0 and absent booleans false.
			conclusionId = modelRoot.isNull("conclusionId") ? null : modelRoot.getString("conclusionId");
			description = modelRoot.isNull("description") ? null : modelRoot.getString("description");
			icd9 = modelRoot.isNull("icd9") ? null : modelRoot.getString("icd9");
			icd10 = modelRoot.isNull("icd10") ? null : modelRoot.getString("icd10");
			level = modelRoot.isNull("level")?0:modelRoot.getInt("level");
			service = modelRoot.isNull("service")?0:modelRoot.getInt("service");
			frecuency = modelRoot.isNull("frecuency")?0:(float)modelRoot.getDouble("frecuency");
			urgency = modelRoot.isNull("urgency")?0:modelRoot.getInt("urgency");
			frequencyEnum = modelRoot.isNull("frequencyEnum")?0:modelRoot.getInt("frequencyEnum");
			severityEnum = modelRoot.isNull("severityEnum")?0:modelRoot.getInt("severityEnum");
			urgencyEnum = modelRoot.isNull("urgencyEnum")?0:modelRoot.getInt("urgencyEnum");
			common = modelRoot.isNull("common")?false:modelRoot.getBoolean("common");
			isNasty = modelRoot.isNull("isNasty") ? false : modelRoot.getBoolean("isNasty");
			hasDescriptionExtended = modelRoot.isNull("hasDescriptionExtended")?false:modelRoot.getBoolean("hasDescriptionExtended");
			descriptionExtended = modelRoot.isNull("descriptionExtended") ? null : modelRoot.getString("descriptionExtended");
			descriptionGeneral = modelRoot.isNull("descriptionGeneral") ? null : modelRoot.getString("descriptionGeneral");
			descriptionExtendedUrl = modelRoot.isNull("descriptionExtendedUrl") ? null : modelRoot.getString("descriptionExtendedUrl");
			genderEpidemiologyDescription = modelRoot.isNull("genderEpidemiologyDescription")?null:modelRoot.getString("genderEpidemiologyDescription");
			ageEpidemiologyDescription = modelRoot.isNull("ageEpidemiologyDescription")?null:modelRoot.getString("ageEpidemiologyDescription");
			

			// Each list is replaced by a new object even when its key is missing, in which case it
			// receives a null root. After the detail unwrap the service type passed on is null.
			specialtieslist = new SpecialtyVL();
			specialtieslist.loadDataFromService(webServiceType, modelRoot.isNull("specialtyList") ? null : modelRoot.get("specialtyList"));
			
			symptomsVL = new SymptomTriggeringVL();
			symptomsVL.loadDataFromService(webServiceType, modelRoot.isNull("symptomsOrSigns") ? null : modelRoot.get("symptomsOrSigns"));
			
			triggeringVL = new SymptomTriggeringVL();
			triggeringVL.loadDataFromService(webServiceType, modelRoot.isNull("triggeringFactors") ? null : modelRoot.get("triggeringFactors"));

			mediaFileVL = new MediaFileVL();
			mediaFileVL.loadDataFromService(webServiceType,modelRoot.isNull("mediaFileList") ? null : modelRoot.get("mediaFileList"));
			
			descriptionExtendedUrl = modelRoot.isNull("descriptionExtendedUrl") ? null: modelRoot.getString("descriptionExtendedUrl");
			
			// Boxed so that a missing value can be told apart from 0.
			Long lastEditedTmp = modelRoot.isNull("lastEdited")?null:modelRoot.getLong("lastEdited");
			
			// Only this field is guarded against going back: with 500 held, an incoming 400 is
			// ignored and 600 replaces it, while a held 0 accepts any value.
			if (lastEditedTmp != null)
				if (getLastEdited()==0 || getLastEdited() <= lastEditedTmp)
					lastEdited = lastEditedTmp;
				
			// Anything other than an array, including an absent key, leaves the current list
			// untouched, possibly null.
			Object specialties = modelRoot.isNull("specialties")?null:modelRoot.get("specialties");
			
			if (specialties!=null && specialties instanceof JSONArray)
			{
				JSONArray specialtiesArray = (JSONArray)specialties;
				this.specialties = new ArrayList<String>();
				for (int i=0; i<specialtiesArray.length(); i++)
				{
					this.specialties.add(specialtiesArray.getString(i));		
				}					
			}

		}
	}

	/**
	 * Only delegates to the parent, which hands this object to
	 * Utils.saveToSharedPreferencesAsJSON.
	 */
	@Override
	public void saveToFile() {
		super.saveToFile();
	}
	
	public int getSeverityEnum() {
		return severityEnum;
	}

	public void setSeverityEnum(int severityEnum) {
		this.severityEnum = severityEnum;
	}

	public int getUrgencyEnum() {
		return urgencyEnum;
	}

	public void setUrgencyEnum(int urgencyEnum) {
		this.urgencyEnum = urgencyEnum;
	}

	public void setFrequencyEnum(int frequencyEnum) {
		this.frequencyEnum = frequencyEnum;
	}
	
	public int getFrequencyEnum() {
		return frequencyEnum;
	}
	
	public int getService() {
		return service;
	}

	public void setService(int service) {
		this.service = service;
	}
	
	public boolean isCommon() {
		return common;
	}

	public void setCommon(boolean common) {
		this.common = common;
	}
	
	public List<String> getSpecialties() {
		return specialties;
	}

	public void setSpecialties(List<String> specialties) {
		this.specialties = specialties;
	}
	
	public boolean isHasDescriptionExtended() {
		return hasDescriptionExtended;
	}

	public void setHasDescriptionExtended(boolean hasDescriptionExtended) {
		this.hasDescriptionExtended = hasDescriptionExtended;
	}

	public String getDescriptionExtended() {
		return descriptionExtended;
	}

	public void setDescriptionExtended(String descriptionExtended) {
		this.descriptionExtended = descriptionExtended;
	}
	
	public String getDescriptionExtendedUrl() {
		return descriptionExtendedUrl;
	}

	public void setDescriptionExtendedUrl(String descriptionExtendedUrl) {
		this.descriptionExtendedUrl = descriptionExtendedUrl;
	}

	public float getFrecuency() {
		return frecuency;
	}

	public void setFrecuency(float frecuency) {
		this.frecuency = frecuency;
	}
	
	public SpecialtyVL getSpecialtieslist() {
		return specialtieslist;
	}

	public void setSpecialtieslist(SpecialtyVL specialtieslist) {
		this.specialtieslist = specialtieslist;
	}

	public SymptomTriggeringVL getSymptomsVL() {
		return symptomsVL;
	}

	public void setSymptomsVL(SymptomTriggeringVL symptomsVL) {
		this.symptomsVL = symptomsVL;
	}

	public SymptomTriggeringVL getTriggeringVL() {
		return triggeringVL;
	}

	public void setTriggeringVL(SymptomTriggeringVL triggeringVL) {
		this.triggeringVL = triggeringVL;
	}

	public String getGenderEpidemiologyDescription() {
		return genderEpidemiologyDescription;
	}

	public void setGenderEpidemiologyDescription(
			String genderEpidemiologyDescription) {
		this.genderEpidemiologyDescription = genderEpidemiologyDescription;
	}

	public String getAgeEpidemiologyDescription() {
		return ageEpidemiologyDescription;
	}

	public void setAgeEpidemiologyDescription(String ageEpidemiologyDescription) {
		this.ageEpidemiologyDescription = ageEpidemiologyDescription;
	}

	/**
	 * Set directly here with no ordering check, unlike during a load.
	 */
	public long getLastEdited() {
		return lastEdited;
	}

	public void setLastEdited(long lastEdited) {
		this.lastEdited = lastEdited;
	}
	
	public MediaFileVL getMediaFileVL() {
		return mediaFileVL;
	}

	public void setMediaFileVL(MediaFileVL mediaFileVL) {
		this.mediaFileVL = mediaFileVL;
	}
}
