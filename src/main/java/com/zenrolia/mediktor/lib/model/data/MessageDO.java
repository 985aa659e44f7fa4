/*
 * ORMLite maps this bean to the messages table, one row per message, and reads and writes the
 * annotated fields directly. The indexed columns (group, type, order date) let queries filter and
 * sort messages without parsing the JSON, while read and status are plain columns that can be
 * changed on the row alone.
 */
package com.zenrolia.mediktor.lib.model.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.zenrolia.mediktor.lib.model.support.MessageType;
import com.zenrolia.mediktor.lib.model.support.SyncStatus;
import java.util.Date;

/** A chat message as stored on the device; the whole message is kept as JSON beside the fields it is searched by. */
@DatabaseTable(tableName = "messages")
public class MessageDO {

	/**
	 * Zero until the row is inserted; the database assigns it then, which is why there is no
	 * setter.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * The unique constraint makes a second insert with the same messageId fail, so a changed
	 * message must update its existing row.
	 */
	@DatabaseField(unique = true)
	private String messageId;

	@DatabaseField(index = true)
	private String groupId;

	@DatabaseField
	private String sourceId;

	/**
	 * ORMLite stores an enum by its constant name by default, so renaming a constant here or in
	 * SyncStatus leaves stored rows that no longer match.
	 */
	@DatabaseField(index = true)
	private MessageType type;

	@DatabaseField(index = true)
	private Date orderDate;

	@DatabaseField
	private boolean read;

	@DatabaseField
	private SyncStatus status;

	@DatabaseField(dataType = DataType.LONG_STRING)
	private String json;

	public int getId() {
		return id;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public SyncStatus getStatus() {
		return status;
	}

	public void setStatus(SyncStatus status) {
		this.status = status;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
