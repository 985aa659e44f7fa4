/*
 * ORMLite maps this bean to the user_specialties table, a link table of user and specialty ids
 * that holds no JSON.
 */
package com.zenrolia.mediktor.lib.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A specialty of a user. */
@DatabaseTable(tableName = "user_specialties")
public class UserSpecialtyDO {

	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Both ids are indexed for lookups from either side, but no unique constraint stops duplicate
	 * pairs.
	 */
	@DatabaseField(index = true)
	private String externUserId;

	@DatabaseField(index = true)
	private String specialtyId;

	public int getId() {
		return id;
	}

	public String getExternUserId() {
		return externUserId;
	}

	public void setExternUserId(String externUserId) {
		this.externUserId = externUserId;
	}

	public String getSpecialtyId() {
		return specialtyId;
	}

	public void setSpecialtyId(String specialtyId) {
		this.specialtyId = specialtyId;
	}
}
