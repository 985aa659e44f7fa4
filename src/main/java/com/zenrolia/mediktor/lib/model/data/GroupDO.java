/*
 * Maps one chat group to a row of the chat_groups table through ORMLite annotations. Each row has
 * a generated int id and a unique externUserGroupId, and ExternUserGroupDAO finds groups by the
 * latter. status and productId are indexed, matching the DAO's queries by status and by RTC
 * product, and closeDate is what closed groups are filtered and sorted on.
 */
package com.zenrolia.mediktor.lib.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.zenrolia.mediktor.lib.model.support.GroupStatus;
import java.util.Date;

/** A chat group as stored on the device. */
@DatabaseTable(tableName = "chat_groups")
public class GroupDO {

	/**
	 * Set by the database on insert; it stays 0 on an object that has not been stored.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Unique, so at most one row per group; saveGroup deletes a clashing row before it writes.
	 */
	@DatabaseField(unique = true)
	private String externUserGroupId;

	@DatabaseField
	private String myDescription;

	/**
	 * Filtered with a strict greater-than and sorted descending when closed groups are listed.
	 */
	@DatabaseField
	private Date closeDate;

	@DatabaseField
	private Date date;

	/**
	 * A primitive, so it reads 0 when never set.
	 */
	@DatabaseField
	private long lastEdited;

	/**
	 * Boxed, so it can be null when no tier is known.
	 */
	@DatabaseField
	private Integer priceTier;

	@DatabaseField(index = true)
	private String productId;

	/**
	 * Queried on its own and together with productId.
	 */
	@DatabaseField(index = true)
	private GroupStatus status;

	@DatabaseField
	private String tintColor;

	/**
	 * Primitive booleans store false when never set.
	 */
	@DatabaseField
	private boolean hasMyReview;

	@DatabaseField
	private boolean chatbot;

	public int getId() {
		return id;
	}

	public String getExternUserGroupId() {
		return externUserGroupId;
	}

	public void setExternUserGroupId(String externUserGroupId) {
		this.externUserGroupId = externUserGroupId;
	}

	public String getMyDescription() {
		return myDescription;
	}

	public void setMyDescription(String myDescription) {
		this.myDescription = myDescription;
	}

	public Date getCloseDate() {
		return closeDate;
	}

	public void setCloseDate(Date closeDate) {
		this.closeDate = closeDate;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public long getLastEdited() {
		return lastEdited;
	}

	public void setLastEdited(long lastEdited) {
		this.lastEdited = lastEdited;
	}

	public Integer getPriceTier() {
		return priceTier;
	}

	public void setPriceTier(Integer priceTier) {
		this.priceTier = priceTier;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public GroupStatus getStatus() {
		return status;
	}

	public void setStatus(GroupStatus status) {
		this.status = status;
	}

	public String getTintColor() {
		return tintColor;
	}

	public void setTintColor(String tintColor) {
		this.tintColor = tintColor;
	}

	public boolean isHasMyReview() {
		return hasMyReview;
	}

	public void setHasMyReview(boolean hasMyReview) {
		this.hasMyReview = hasMyReview;
	}

	public boolean isChatbot() {
		return chatbot;
	}

	public void setIsChatbot(boolean chatbot) {
		this.chatbot = chatbot;
	}
}
