/*
 * Models one chat message from creation to sync: the second constructor makes an unsent message of
 * the signed-in user, toMdkApiJson builds what is sent, and loadDataFromService merges the
 * server's copy back in. getId prefers the server's messageId over the random localId, and localId
 * also names the message's media and thumbnail files. isMine, which compares sourceId with the
 * signed-in user, decides how a reply is merged and which fields are sent; the display helpers
 * reparse the body by type on each call.
 */
package com.zenrolia.mediktor.lib.model.vo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.zenrolia.mediktor.lib.GlobalConstants;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.ExternUserBO;
import com.zenrolia.mediktor.lib.business.ExternUserGroupBO;
import com.zenrolia.mediktor.lib.business.MessageBO;
import com.zenrolia.mediktor.lib.model.support.MessageType;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.support.SyncStatus;
import com.zenrolia.mediktor.lib.model.vl.ExternUserVL;
import com.zenrolia.mediktor.lib.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.UUID;

/**
 * A chat message. Its body is text, a file name (photo, video, audio, attachment), a URL, or the
 * JSON of a statement or a list of users that the chatbot sends. It is stored on the device (see
 * MessageBO) and synchronised with the server.
 */
@SuppressWarnings("serial")
public class MessageVO extends GenericVO {

	/** How the message is shown. */
	public static class MessageDetails {
		public boolean showMedia = true;
	}

	/**
	 * Pixel width and height of photo thumbnails; videos use the platform's MINI_KIND size
	 * instead.
	 */
	private static final int THUMBNAIL_SIZE = 256;

	private String messageId;
	/**
	 * Every object gets a fresh random id, so a message has one before the server supplies
	 * messageId; a reply carrying localId overwrites it, which renames the expected media and
	 * thumbnail files.
	 */
	private String localId = UUID.randomUUID().toString();
	private String groupId;
	private String sourceId;
	private int type = MessageType.CHAT.getValue();
	private String body;
	private Date date;
	private Date orderDate;
	/**
	 * Synchronized for objects filled from a reply; the constructor for a new message sets NotSent
	 * instead.
	 */
	private SyncStatus status = SyncStatus.Synchronized;
	/**
	 * Null until set; a reply for an own message that has a filename promotes Sent to Synchronized
	 * and leaves any other value alone.
	 */
	private SyncStatus fileStatus;
	private String filename;
	private boolean isRead;
	private Date readDate;
	private boolean isReceived;
	private Date receivedDate;
	private int readBy;
	private String userName;
	private int nameColor;
	private boolean shouldShowName;
	private boolean shouldShowUserImage;
	private boolean hasShownUserImage;
	/**
	 * Transient, so Java serialization skips it and a restored message reads false.
	 */
	private transient boolean isNewMessage;
	private MessageDetails messageDetails = new MessageDetails();

	public MessageVO() {
	}

	/** A new message of this user, not sent yet. */
	public MessageVO(MessageType type, String body, String groupId) {
		this.type = type.getValue();
		this.body = body;
		this.groupId = groupId;
		// isMine is true for the new message only while the same user, with a non-null id, stays
		// signed in.
		this.sourceId = MediktorCoreApp.getInstance().getExternUserId();
		this.date = new Date();
		// The author's own message counts as read and received at once, and orderDate equals date
		// until a reply sets it.
		this.orderDate = this.date;
		this.status = SyncStatus.NotSent;
		this.isRead = true;
		this.isReceived = true;
	}

	@Override
	public String getId() {
		return messageId != null ? messageId : localId;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getLocalId() {
		return localId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public MessageType getType() {
		return MessageType.valueOf(type);
	}

	public String getBody() {
		return body;
	}

	public Date getDate() {
		return date;
	}

	public Date getOrderDate() {
		return orderDate != null ? orderDate : date;
	}

	public SyncStatus getStatus() {
		return status;
	}

	public void setStatus(SyncStatus status) {
		this.status = status;
	}

	public SyncStatus getFileStatus() {
		return fileStatus;
	}

	public void setFileStatus(SyncStatus fileStatus) {
		this.fileStatus = fileStatus;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public void setReadDate(Date readDate) {
		this.readDate = readDate;
	}

	public boolean isReceived() {
		return isReceived;
	}

	public void setIsReceived(boolean isReceived) {
		this.isReceived = isReceived;
	}

	public void setReceivedDate(Date receivedDate) {
		this.receivedDate = receivedDate;
	}

	public int getReadBy() {
		return readBy;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getNameColor() {
		return nameColor;
	}

	public void setNameColor(int nameColor) {
		this.nameColor = nameColor;
	}

	public boolean getShouldShowName() {
		return shouldShowName;
	}

	public void setShouldShowName(boolean shouldShowName) {
		this.shouldShowName = shouldShowName;
	}

	public boolean getShouldShowUserImage() {
		return shouldShowUserImage;
	}

	public void setShouldShowUserImage(boolean shouldShowUserImage) {
		this.shouldShowUserImage = shouldShowUserImage;
	}

	public boolean getHasShownUserImage() {
		return hasShownUserImage;
	}

	public void setHasShownUserImage(boolean hasShownUserImage) {
		this.hasShownUserImage = hasShownUserImage;
	}

	public boolean getIsNewMessage() {
		return isNewMessage;
	}

	public void setIsNewMessage(boolean isNewMessage) {
		this.isNewMessage = isNewMessage;
	}

	public MessageDetails getMessageDetails() {
		return messageDetails;
	}

	public boolean isMine() {
		String me = MediktorCoreApp.getInstance().getExternUserId();
		// False for a null sourceId or when no id is signed in; the comparison uses whoever is
		// signed in now, not at creation.
		return sourceId != null && sourceId.equals(me);
	}

	/** Sent by the server itself, not by a person (the chatbot writes as a partner). */
	public boolean isServer() {
		return sourceId == null;
	}

	public boolean isOthers() {
		return !isMine() && !isServer();
	}

	/** Sent by a specialist. */
	public boolean isPartner() {
		if (isMine() || isServer()) {
			return false;
		}
		// The sender is looked up in ExternUserBO on every call, and an unknown sender does not
		// count as a partner.
		ExternUserVO sender = MediktorCoreApp.getBO(ExternUserBO.class).getUserById(sourceId);
		return sender != null && sender.isPartner();
	}

	/** Messages the server uses for signalling are kept but not shown. */
	public boolean isChatVisible(MessageVO message) {
		MessageType messageType = message.getType();
		// The test reads the type of the argument: these three signalling types are hidden and
		// every other type is shown.
		return messageType != MessageType.STATEMENT_RESPONSE_HIDDEN && messageType != MessageType.RTC_SIGNAL
				&& messageType != MessageType.CHATBOT_COMMAND;
	}

	/** A question of the chatbot, which the user answers. */
	public boolean isChatInteractive() {
		MessageType messageType = getType();
		// Statements and user lists count only when someone other than this user sent them.
		return !isMine() && (messageType == MessageType.STATEMENT || messageType == MessageType.EXTERNUSER_LIST);
	}

	/** An answer of the user to the chatbot, which the user can take back. */
	public boolean isChatReversible() {
		return isMine() && getType() == MessageType.STATEMENT_RESPONSE;
	}

	public ExternUserGroupVO getExternUserGroupVO() {
		// Null when the message has no group; otherwise whatever ExternUserGroupBO returns for the
		// id.
		return groupId == null ? null : MediktorCoreApp.getBO(ExternUserGroupBO.class).getGroupById(groupId);
	}

	/** The statement a chatbot question carries in its body. */
	public StatementVO getStatementVO() {
		try {
			// The body is parsed afresh on each call; any failure, including a null body, yields
			// null.
			StatementVO statement = new StatementVO();
			statement.loadDataFromService(null, new JSONObject(body));
			return statement;
		} catch (Exception e) {
			return null;
		}
	}

	/** The users a chatbot message offers, from its body. */
	public ExternUserVL getExternUserVL() {
		try {
			ExternUserVL users = new ExternUserVL();
			// A trimmed body starting with [ is read as an array and anything else as an object;
			// any failure gives an empty list, never null.
			Object parsed = body.trim().startsWith("[") ? new org.json.JSONArray(body) : new JSONObject(body);
			users.loadDataFromService(null, parsed);
			return users;
		} catch (Exception e) {
			return new ExternUserVL();
		}
	}

	/** What the message shows: the text (a chatbot question's own, the user's answer's), or where its file is (on the device once downloaded). */
	public String getParsedBody() {
		switch (getType()) {
			case PHOTO:
			case VIDEO:
			case AUDIO:
			case ATTACHMENT:
				// A downloaded file takes precedence: its absolute path is returned, otherwise the
				// download URL base followed by the filename or, if there is none, the body.
				if (fileExists()) {
					return getFile().getAbsolutePath();
				}
				return GlobalConstants.WS_DOWNLOAD_CHAT_ATTACHMENT_URL() + (filename != null ? filename : body);
			case STATEMENT:
				StatementVO statement = getStatementVO();
				return statement != null ? statement.getDescription() : body;
			case STATEMENT_RESPONSE:
				// The user's answer: the text of the button pressed, or the number given.
				try {
					// Only the first responseList entry is shown; for responseType answer the
					// value maps through StatementResponseEnum to localised text, while other
					// types, or a null from fromValue, show the raw response.
					JSONObject response = new JSONObject(body).getJSONArray("responseList").getJSONObject(0);
					StatementResponseEnum answer = "answer".equals(response.optString("responseType")) ? StatementResponseEnum.fromValue(response.get("response")) : null;
					return answer != null ? Utils.getText(answer.getTextKey()) : response.optString("response");
				} catch (JSONException e) {
					// A malformed body or an empty responseList ends up here, and the raw body is
					// shown.
					return body;
				}
			case RELATION:
				// The consultation line that the chat bot's pick wrote.
				try {
					return new JSONObject(body).getJSONObject("relation").getString("myDescription");
				} catch (JSONException e) {
					return body;
				}
			case EXTERNUSER_LIST:
				// The offered specialists' names.
				StringBuilder names = new StringBuilder();
				for (ExternUserVO user : getExternUserVL()) {
					// Full names are joined by a comma and a space, so users A and B give "A, B";
					// an unparsable body gives an empty string.
					names.append(names.length() > 0 ? ", " : "").append(user.getFullName());
				}
				return names.toString();
			default:
				return body;
		}
	}

	/** A one-line preview of the message. */
	public String getShortBody() {
		String text;
		switch (getType()) {
			case CHAT:
			case HTML_BODY:
				text = body;
				break;
			case STATEMENT:
			case STATEMENT_RESPONSE:
			case EXTERNUSER_LIST:
			case RELATION:
				text = getParsedBody();
				break;
			default:
				// Other types show the file name or the lower-case type name, for example "photo"
				// for a PHOTO without a filename.
				text = filename != null ? filename : getType().name().toLowerCase();
		}
		// Longer text is cut to its first 60 characters plus "...", so a 75-character preview
		// becomes 63; null passes through unchanged.
		if (text != null && text.length() > 60) {
			text = text.substring(0, 60) + "...";
		}
		return text;
	}

	public String getFilenameForSystem() {
		// Characters other than letters, digits, dot, underscore and hyphen become underscores, so
		// "my photo (1).jpg" gives "my_photo__1_.jpg"; without a filename the suffix is "file".
		return "msg_" + localId + "_" + (filename != null ? filename.replaceAll("[^A-Za-z0-9._-]", "_") : "file");
	}

	public String getThumbnailFilenameForSystem() {
		return "thumb_" + localId + ".png";
	}

	private File getFile() {
		// The file lives in the app's private files directory, the same place thumbnailExists and
		// openFileOutput use for the thumbnail.
		return new File(MediktorCoreApp.getInstance().getAppContext().getFilesDir(), getFilenameForSystem());
	}

	public boolean fileExists() {
		return getFile().exists();
	}

	public boolean thumbnailExists() {
		return MediktorCoreApp.getInstance().getAppContext().getFileStreamPath(getThumbnailFilenameForSystem()).exists();
	}

	/** Makes the preview image of a photo or video that is on the device. */
	public void generateThumbnailForType() {
		// Only a PHOTO or VIDEO whose file is already on the device gets a thumbnail; in every
		// other case nothing is written.
		if (!fileExists()) {
			return;
		}
		Bitmap thumbnail = null;
		if (getType() == MessageType.PHOTO) {
			// The photo is decoded in full, then scaled and centre-cropped to 256 by 256;
			// decodeFile gives null for unreadable data, which leaves no thumbnail.
			Bitmap full = BitmapFactory.decodeFile(getFile().getAbsolutePath());
			if (full != null) {
				thumbnail = ThumbnailUtils.extractThumbnail(full, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
			}
		} else if (getType() == MessageType.VIDEO) {
			thumbnail = ThumbnailUtils.createVideoThumbnail(getFile().getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
		}
		if (thumbnail == null) {
			return;
		}
		// Mode 0 is private and overwrites an earlier thumbnail; PNG ignores the quality value,
		// and write errors are only printed, never reported to the caller.
		try (FileOutputStream out = MediktorCoreApp.getInstance().getAppContext().openFileOutput(getThumbnailFilenameForSystem(), 0)) {
			thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void save() {
		MediktorCoreApp.getBO(MessageBO.class).saveMessage(this);
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		// messageId and the group keep their current values when the reply omits them, while
		// sourceId, body and filename become null; isMine below depends on the sourceId set here.
		messageId = json.isNull("messageId") ? messageId : json.getString("messageId");
		if (!json.isNull("localId")) {
			localId = json.getString("localId");
		}
		groupId = json.isNull("externUserGroupId") ? groupId : json.getString("externUserGroupId");
		sourceId = json.isNull("sourceId") ? null : json.getString("sourceId");
		type = json.optInt("type", MessageType.CHAT.getValue());
		body = json.isNull("body") ? null : json.getString("body");
		filename = json.isNull("filename") ? null : json.getString("filename");
		// Dates arrive as epoch milliseconds; a missing date becomes the time of parsing, and a
		// missing orderDate copies date.
		date = json.isNull("date") ? new Date() : new Date(json.getLong("date"));
		orderDate = json.isNull("orderDate") ? date : new Date(json.getLong("orderDate"));
		readBy = json.optInt("readBy", 0);
		// For own messages the reply counts as confirmation and the read and received flags are
		// not taken from it; for other senders the reply's flags win, and absent ones keep their
		// local values.
		if (isMine()) {
			status = SyncStatus.Synchronized;
			if (filename != null && fileStatus == SyncStatus.Sent) {
				fileStatus = SyncStatus.Synchronized;
			}
		} else {
			isRead = json.optBoolean("read", isRead);
			isReceived = json.optBoolean("received", isReceived);
		}
	}

	/** The message as sent: new ones with their content, others with what this user did to them. */
	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		// The ids and the group go out every time; put drops null values, such as messageId before
		// any reply has been loaded.
		json.put("messageId", messageId);
		json.put("localId", localId);
		json.put("externUserGroupId", groupId);
		if (isMine()) {
			json.put("type", type);
			json.put("body", body);
			json.put("filename", filename);
			json.put("date", date == null ? null : date.getTime());
		} else {
			// The booleans are always sent; a null readDate or receivedDate leaves that key out.
			json.put("read", isRead);
			json.put("readDate", readDate == null ? null : readDate.getTime());
			json.put("received", isReceived);
			json.put("receivedDate", receivedDate == null ? null : receivedDate.getTime());
		}
		return json;
	}
}
