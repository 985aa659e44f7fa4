package com.zenrolia.mediktor.lib.business;

import com.j256.ormlite.stmt.SelectArg;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.data.SessionDO;
import com.zenrolia.mediktor.lib.model.vl.HistoryVL;
import com.zenrolia.mediktor.lib.model.vo.ConclusionVO;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

/**
 * The symptom check. A session starts from the reason the user gives; every answer goes to the
 * server, which sends the session back with its next question or its conclusions. Sessions are
 * kept on the device for the history.
 */
public class SessionBO extends GenericBO {

	/** How many past sessions a full sync of the history asks for. */
	protected static final int HISTORY_SYNC_SIZE = 100;

	protected volatile HistoryVL currentHistorySync;

	public SessionBO() {
		SessionVO.addSubscriberForClass(SessionVO.class, this);
		HistoryVL.addSubscriberForClass(HistoryVL.class, this);
	}

	public void doNewSession(SessionVO session) {
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_NEW_SESSION, session);
	}

	/** Sends the answers given and not sent yet; the reply brings the next question. */
	public void doAnswerStatement(SessionVO session) {
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_SIGUIENTE_PREGUNTA, session);
	}

	/** Takes the last answer back; the reply brings its question again. */
	public void doRevertStatement(SessionVO session) {
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_REVERTSTATEMENT, sessionIdValue(session), session);
	}

	public void doSessionInfo(SessionVO session) {
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_SESSION_INFO, sessionIdValue(session), session);
	}

	/** The session's report as HTML, into getSessionInfoHtml. */
	public void doSessionInfoHtml(SessionVO session) {
		JSONObject value = sessionIdValue(session);
		try {
			value.put("language", MediktorCoreApp.getInstance().getServerInfo().getLanguage());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_SESSION_INFO_HTML, value, session);
	}

	public void doGetConclusionDetail(ConclusionVO conclusion) {
		JSONObject value = new JSONObject();
		try {
			value.put("conclusionId", conclusion.getConclusionId());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_CONCLUSION_DETAIL, value, conclusion);
	}

	/** A page of the user's history (sessions). */
	public void doGetHistory(HistoryVL history, boolean paginated) {
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_HISTORY, history);
	}

	/** Fetches the user's recent sessions into the device. */
	public synchronized void doFullSyncHistory() {
		if (currentHistorySync != null) {
			return;
		}
		currentHistorySync = new HistoryVL();
		currentHistorySync.setExternUserId(MediktorCoreApp.getInstance().getExternUserId());
		currentHistorySync.setOffset(0);
		currentHistorySync.setCount(HISTORY_SYNC_SIZE);
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_HISTORY, currentHistorySync);
	}

	/** Fetches the sessions of this device (those made without signing in, too). */
	public void doSyncSessionList() {
		HistoryVL sessions = new HistoryVL();
		sessions.setExternUserId(MediktorCoreApp.getInstance().getExternUserId());
		sessions.setCount(HISTORY_SYNC_SIZE);
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_SESSION_LIST, sessions);
	}

	public synchronized void saveSession(SessionVO session) {
		if (session.getSessionId() == null) {
			return;
		}
		try {
			SessionDO data = findSession(session.getSessionId());
			if (data == null) {
				data = new SessionDO();
				data.setSessionId(session.getSessionId());
			}
			data.setDate(session.getDate());
			data.setJson(Utils.toJson(session));
			daoOf(SessionDO.class).createOrUpdate(data);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public void removeAllSessions() {
		try {
			daoOf(SessionDO.class).deleteBuilder().delete();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	protected SessionDO findSession(String sessionId) {
		if (sessionId == null) {
			return null;
		}
		try {
			return daoOf(SessionDO.class).queryBuilder().where().eq("sessionId", new SelectArg(sessionId)).queryForFirst();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject sessionIdValue(SessionVO session) {
		JSONObject value = new JSONObject();
		try {
			value.put("sessionId", session.getSessionId());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return value;
	}

	/** Sessions the server sends back, and those of the history, are kept on the device. */
	@Override
	public void processMessage(RFMessageNotifyParams params, RFMessage message) {
		if (message == currentHistorySync) {
			currentHistorySync = null;
		}
		if (message.hasError()) {
			return;
		}
		if (message instanceof SessionVO && MediktorCoreApp.getInstance().isAuthenticatedUser()) {
			saveSession((SessionVO) message);
		} else if (message instanceof HistoryVL) {
			for (GenericVO item : (HistoryVL) message) {
				if (item instanceof SessionVO) {
					saveSession((SessionVO) item);
				}
			}
		}
	}
}
