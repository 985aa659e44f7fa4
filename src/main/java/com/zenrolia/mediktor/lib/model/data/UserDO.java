/*
 * ORMLite maps this bean to the users table, one row per externUserId as the unique constraint
 * enforces. The user's data is kept in the JSON text, with lastEdited as a plain number column.
 */
package com.zenrolia.mediktor.lib.model.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A user (patient or specialist) as stored on the device, kept as JSON. */
@DatabaseTable(tableName = "users")
public class UserDO {

	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * A second insert with the same externUserId fails on this constraint.
	 */
	@DatabaseField(unique = true)
	private String externUserId;

	@DatabaseField
	private long lastEdited;

	@DatabaseField(dataType = DataType.LONG_STRING)
	private String json;

	public int getId() {
		return id;
	}

	public String getExternUserId() {
		return externUserId;
	}

	public void setExternUserId(String externUserId) {
		this.externUserId = externUserId;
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
