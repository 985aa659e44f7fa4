/*
 * ORMLite maps this bean to the user_products table, linking a user's externUserId to a productId,
 * with the offer's own data in the JSON text.
 */
package com.zenrolia.mediktor.lib.model.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A product a user offers. */
@DatabaseTable(tableName = "user_products")
public class UserProductDO {

	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Only this column is indexed and no column is unique, so duplicate user and product rows are
	 * not rejected.
	 */
	@DatabaseField(index = true)
	private String externUserId;

	@DatabaseField
	private String productId;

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

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
