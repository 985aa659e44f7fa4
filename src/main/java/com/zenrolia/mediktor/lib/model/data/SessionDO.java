/*
 * ORMLite maps this bean to the sessions table. The unique sessionId allows at most one row per
 * session, and the date column is indexed for ordering or range queries by date.
 */
package com.zenrolia.mediktor.lib.model.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/** A symptom-check session as stored on the device, kept as JSON. */
@DatabaseTable(tableName = "sessions")
public class SessionDO {

	/**
	 * Assigned by the database on insert; zero before then.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(unique = true)
	private String sessionId;

	@DatabaseField(index = true)
	private Date date;

	@DatabaseField(dataType = DataType.LONG_STRING)
	private String json;

	public int getId() {
		return id;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
