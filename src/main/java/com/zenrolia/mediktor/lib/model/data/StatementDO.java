/*
 * ORMLite maps this bean to the statements table. The two indexed columns support lookups by
 * statement and by category, and the statement's data is kept in the JSON text.
 */
package com.zenrolia.mediktor.lib.model.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A statement (question) grouped under a category, kept as JSON. */
@DatabaseTable(tableName = "statements")
public class StatementDO {

	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Indexed but not unique, so nothing in the table stops several rows from sharing one
	 * statementId, for example under different categories.
	 */
	@DatabaseField(index = true)
	private String statementId;

	@DatabaseField(index = true)
	private String categoryId;

	@DatabaseField(dataType = DataType.LONG_STRING)
	private String json;

	public int getId() {
		return id;
	}

	public String getStatementId() {
		return statementId;
	}

	public void setStatementId(String statementId) {
		this.statementId = statementId;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
