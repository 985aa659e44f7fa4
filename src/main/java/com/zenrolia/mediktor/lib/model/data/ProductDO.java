/*
 * ORMLite maps this bean to the products table, one row per productId as the unique constraint
 * enforces. The price list is kept as a single long text value rather than in rows of its own, and
 * lastEdited and active are plain columns that callers set before saving.
 */
package com.zenrolia.mediktor.lib.model.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A product (a kind of consultation) as stored on the device. */
@DatabaseTable(tableName = "products")
public class ProductDO {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(unique = true)
	private String productId;

	@DatabaseField
	private String name;

	@DatabaseField
	private String description;

	/**
	 * LONG_STRING maps to a text column with no length limit, unlike a default string column.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING)
	private String priceList;

	@DatabaseField
	private String imageIcon;

	@DatabaseField
	private long lastEdited;

	@DatabaseField
	private boolean active;

	public int getId() {
		return id;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPriceList() {
		return priceList;
	}

	public void setPriceList(String priceList) {
		this.priceList = priceList;
	}

	/**
	 * ORMLite reads the field itself, because the annotations don't ask it to use getters and
	 * setters, so this accessor's spelling has no effect on the column.
	 */
	public String getimageIcon() {
		return imageIcon;
	}

	public void setimageIcon(String imageIcon) {
		this.imageIcon = imageIcon;
	}

	public long getLastEdited() {
		return lastEdited;
	}

	public void setLastEdited(long lastEdited) {
		this.lastEdited = lastEdited;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
