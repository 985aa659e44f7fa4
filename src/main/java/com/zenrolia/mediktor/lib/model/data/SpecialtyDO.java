/*
 * ORMLite maps this bean to the specialties table, one row per specialtyId as the unique
 * constraint enforces. The specialty's data lives in the JSON text, with lastEdited as a plain
 * number column beside it.
 */
package com.zenrolia.mediktor.lib.model.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A medical specialty as stored on the device, kept as JSON. */
@DatabaseTable(tableName = "specialties")
public class SpecialtyDO {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(unique = true)
	private String specialtyId;

	/**
	 * Zero when never set, as for any primitive long field.
	 */
	@DatabaseField
	private long lastEdited;

	@DatabaseField(dataType = DataType.LONG_STRING)
	private String json;

	public int getId() {
		return id;
	}

	public String getSpecialtyId() {
		return specialtyId;
	}

	public void setSpecialtyId(String specialtyId) {
		this.specialtyId = specialtyId;
	}

	public long getLastEdited() {
		return lastEdited;
	}

	public void setLastEdited(long lastEdited) {
		this.lastEdited = lastEdited;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
