package com.zenrolia.mediktor.lib.business;

import android.content.Context;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.zenrolia.mediktor.lib.GlobalConstants;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.data.GroupDO;
import com.zenrolia.mediktor.lib.model.data.MessageDO;
import com.zenrolia.mediktor.lib.model.support.GroupStatus;
import com.zenrolia.mediktor.lib.model.support.MessageType;
import com.zenrolia.mediktor.lib.model.support.SyncStatus;
import com.zenrolia.mediktor.lib.model.vl.MessageVL;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

/**
 * The chat messages: kept on the device (the whole message as JSON beside the fields it is
 * searched by), sent to the server, and synchronised from it. A file a message carries is uploaded
 * before the message is sent.
 */
public class MessageBO extends GenericBO {

	protected volatile MessageVL currentSync;
	private final OkHttpClient uploadClient = new OkHttpClient();

	public MessageBO() {
		MessageVO.addSubscriberForClass(MessageVO.class, this);
		MessageVL.addSubscriberForClass(MessageVL.class, this);
	}

	// ### New messages ###

	public MessageVO addMessage(String body, String groupId) {
		return addMessage(MessageType.CHAT, body, groupId);
	}

	public MessageVO addMessage(MessageType type, String body, String groupId) {
		MessageVO message = new MessageVO(type, body, groupId);
		saveMessage(message);
		doSyncMessage(message);
		return message;
	}

	/**
	 * A message with a file, given as bytes or as a content URI; the extension names its type.
	 * The file is copied to the app's files and uploaded, then the message is sent.
	 */
	public MessageVO addMessageAttachment(byte[] data, Uri uri, String extension, MessageType type, String groupId) {
		MessageVO message = new MessageVO(type, null, groupId);
		message.setFilename(message.getLocalId() + "." + (extension != null ? extension : "bin"));
		message.setFileStatus(SyncStatus.NotSent);
		Context context = MediktorCoreApp.getInstance().getAppContext();
		try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), message.getFilenameForSystem()))) {
			if (data != null) {
				out.write(data);
			} else if (uri != null) {
				try (InputStream in = context.getContentResolver().openInputStream(uri)) {
					byte[] buffer = new byte[8192];
					for (int read; in != null && (read = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, read);
					}
				}
			}
		} catch (Exception e) {
			message.setError(e);
		}
		saveMessage(message);
		doRetryMessageAttachment(message);
		return message;
	}

	/** Uploads a message's file (again) and then sends the message. */
	public void doRetryMessageAttachment(final MessageVO message) {
		if (message.getFilename() == null || !message.fileExists()) {
			return;
		}
		final File file = new File(MediktorCoreApp.getInstance().getAppContext().getFilesDir(), message.getFilenameForSystem());
		final String url = GlobalConstants.WS_UPLOAD_CHAT_ATTACHMENT_URL() + message.getFilename();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Request request = new Request.Builder().url(url)
						.post(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
				try (Response response = uploadClient.newCall(request).execute()) {
					message.setFileStatus(response.isSuccessful() ? SyncStatus.Sent : SyncStatus.NotSent);
				} catch (Exception e) {
					message.setFileStatus(SyncStatus.NotSent);
				}
				saveMessage(message);
				if (message.getFileStatus() == SyncStatus.Sent) {
					doSyncMessage(message);
				} else {
					message.notifySubscribers();
				}
			}
		}, "mediktor-upload").start();
	}

	// ### Sync ###

	/** Sends a message of this user, or what this user did to another's (read, received). */
	public void doSyncMessage(MessageVO message) {
		if (message.getFilename() != null && message.isMine() && message.getFileStatus() == SyncStatus.NotSent) {
			return;
		}
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_MESSAGE, message);
	}

	/** Asks for the messages that changed since the last sync. */
	public synchronized void doSyncMessages() {
		if (currentSync != null) {
			return;
		}
		currentSync = new MessageVL();
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_MESSAGES, currentSync);
	}

	/** Asks for a page of one group's messages, newest first. */
	public void doSyncMessagesOfGroup(String groupId, int offset, int count, boolean scrollDown) {
		MessageVL page = new MessageVL();
		page.setGroupId(groupId);
		page.setPage(offset, count);
		page.setShouldScrollDown(scrollDown);
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_MESSAGES, page);
	}

	public synchronized void stopSyncs() {
		currentSync = null;
	}

	// ### Storage ###

	protected Dao<MessageDO, Integer> dao() {
		return daoOf(MessageDO.class);
	}

	public synchronized void saveMessage(MessageVO message) {
		try {
			MessageDO data = findMessage(message);
			if (data == null) {
				data = new MessageDO();
			}
			data.setMessageId(message.getId());
			data.setGroupId(message.getGroupId());
			data.setSourceId(message.getSourceId());
			data.setType(message.getType());
			data.setOrderDate(message.getOrderDate());
			data.setRead(message.isRead());
			data.setStatus(message.getStatus());
			data.setJson(Utils.toJson(message));
			dao().createOrUpdate(data);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The stored row of a message: under its server id, or its local id before it was sent. */
	protected MessageDO findMessage(MessageVO message) throws SQLException {
		MessageDO data = dao().queryBuilder().where().eq("messageId", new SelectArg(message.getId())).queryForFirst();
		if (data == null && message.getMessageId() != null) {
			data = dao().queryBuilder().where().eq("messageId", new SelectArg(message.getLocalId())).queryForFirst();
		}
		return data;
	}

	/** A stored message, by its server id (or its local id before it was sent). */
	public MessageVO getMessageById(String messageId) {
		try {
			MessageDO data = dao().queryBuilder().where().eq("messageId", new SelectArg(messageId)).queryForFirst();
			return data == null ? null : Utils.fromJson(data.getJson(), MessageVO.class);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public void removeAllMessages() {
		try {
			dao().deleteBuilder().delete();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public long countMessagesOfGroupId(String groupId) {
		try {
			return dao().queryBuilder().where().eq("groupId", new SelectArg(groupId)).countOf();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public long countUnreadMessagesOfGroupId(String groupId) {
		try {
			return unread(dao().queryBuilder()).and().eq("groupId", new SelectArg(groupId)).countOf();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public int countUnreadMessages() {
		try {
			return (int) unread(dao().queryBuilder()).countOf();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public long countUnreadMessagesInOpenGroups() {
		try {
			QueryBuilder<GroupDO, Integer> openGroups = daoOf(GroupDO.class).queryBuilder();
			openGroups.selectColumns("externUserGroupId").where().eq("status", new SelectArg(GroupStatus.OPEN));
			return unread(dao().queryBuilder()).and().in("groupId", openGroups).countOf();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Messages of others not read yet. */
	private Where<MessageDO, Integer> unread(QueryBuilder<MessageDO, Integer> query) throws SQLException {
		return query.where().eq("read", new SelectArg(false)).and().ne("sourceId", new SelectArg(MediktorCoreApp.getInstance().getExternUserId()));
	}

	/** A group's messages older than the date (all without one), newest first, one page. */
	public MessageVL getLastMessagesOfGroupTillDate(String groupId, Date tillDate, long offset, long count) {
		try {
			QueryBuilder<MessageDO, Integer> query = dao().queryBuilder();
			Where<MessageDO, Integer> where = query.where().eq("groupId", new SelectArg(groupId));
			if (tillDate != null) {
				where.and().lt("orderDate", new SelectArg(tillDate));
			}
			return page(query, offset, count);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public MessageVL getLastMessagesOfType(String groupId, MessageType type, long offset, long count) {
		try {
			QueryBuilder<MessageDO, Integer> query = dao().queryBuilder();
			query.where().eq("groupId", new SelectArg(groupId)).and().eq("type", new SelectArg(type));
			return page(query, offset, count);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The newest message's date; for a group with none, the epoch (read as no activity). */
	public Date getMaxMessageOrderDateOfGroup(String groupId) {
		MessageVL last = getLastMessagesOfGroupTillDate(groupId, null, 0L, 1L);
		return last.isEmpty() ? new Date(0) : last.get(0).getOrderDate();
	}

	private MessageVL page(QueryBuilder<MessageDO, Integer> query, long offset, long count) throws SQLException {
		query.orderBy("orderDate", false).offset(offset).limit(count);
		MessageVL result = new MessageVL();
		List<MessageDO> rows = query.query();
		for (MessageDO row : rows) {
			MessageVO message = Utils.fromJson(row.getJson(), MessageVO.class);
			if (message != null) {
				result.add(message);
			}
		}
		return result;
	}

	/** The messages a reply brings are stored, and a full sync remembers its date. */
	@Override
	public void processMessage(RFMessageNotifyParams params, RFMessage message) {
		boolean wasSync = false;
		synchronized (this) {
			if (message == currentSync) {
				currentSync = null;
				wasSync = true;
			}
		}
		if (message.hasError()) {
			return;
		}
		if (message instanceof MessageVO) {
			saveMessage((MessageVO) message);
		} else if (message instanceof MessageVL) {
			List<MessageVO> messages = new ArrayList<MessageVO>((MessageVL) message);
			for (MessageVO item : messages) {
				saveMessage(item);
			}
			if (wasSync) {
				((MessageVL) message).saveSinceDate();
			}
		}
	}
}
