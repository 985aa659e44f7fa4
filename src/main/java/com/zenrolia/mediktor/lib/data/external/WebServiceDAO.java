/*
 * Builds every request the library sends over the WebSocket. Each do method picks a method name
 * from WebServiceType and a JSON value: empty, the bean's own request JSON, or fields it puts in
 * by hand. The three sendRequest overloads all end in the first one, which wraps the name, value
 * and bean in a WebSocketOperation and hands it to the app's peer connection. A JSONException
 * while building a value is rethrown as an IllegalArgumentException. One shared instance is used.
 */
package com.zenrolia.mediktor.lib.data.external;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.model.support.GroupMemberRole;
import com.zenrolia.mediktor.lib.model.support.WebSocketOperation;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupVL;
import com.zenrolia.mediktor.lib.model.vl.LocalizationVL;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.lib.model.vo.AnalyticsVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.model.vo.LanguageListVO;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.lib.model.vo.ServiceCheckVO;
import com.zenrolia.mediktor.lib.model.ws.AcceptTermsResponse;
import com.zenrolia.mediktor.lib.model.ws.ChatLineResponse;
import com.zenrolia.mediktor.lib.model.ws.ConclusionListResponse;
import com.zenrolia.mediktor.lib.model.ws.GenericResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns each request of the library into an operation on the WebSocket: the method names one
 * request type, the value carries its parameters, and the bean receives the reply.
 */
public class WebServiceDAO {

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static final WebServiceDAO instance = new WebServiceDAO();

	public static WebServiceDAO getInstance() {
		return instance;
	}

	/** Queues a request; the reply is loaded into the bean and published with the method as type. */
	public WebSocketOperation sendRequest(String method, JSONObject value, GenericVO bean) {
		// The operation is returned so a caller can keep hold of the queued request.
		WebSocketOperation operation = new WebSocketOperation(method, value, bean);
		MediktorCoreApp.getInstance().getPeerConnection().sendNewOperation(operation);
		return operation;
	}

	/** Requests whose parameters are the bean's own request JSON. */
	public WebSocketOperation sendRequest(String method, GenericVO bean) {
		try {
			return sendRequest(method, bean.toMdkApiJson(), bean);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Requests that carry a request object inside the response object. */
	public WebSocketOperation sendRequest(String method, GenericResponse response) {
		try {
			// With no inner request, the value sent is an empty JSON object.
			JSONObject value = response.getRequest() != null ? response.getRequest().toMdkApiJson() : new JSONObject();
			return sendRequest(method, value, response);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void doRestartWebSocket() {
		// A restart is a stop followed by a check on the same connection object.
		PeerConnectionRunnable connection = MediktorCoreApp.getInstance().getPeerConnection();
		connection.stopMediktorPeerConnection();
		connection.checkMediktorPeerConnection();
	}

	public void doStopWebSocket() {
		MediktorCoreApp.getInstance().getPeerConnection().stopMediktorPeerConnection();
	}

	// Configuration

	public void doRequestServerInfo(ServerInfoVO serverInfo) {
		// The server info request carries no parameters.
		sendRequest(WebServiceType.WEBSERVICE_SERVER_INFO, new JSONObject(), serverInfo);
	}

	public void doRequestLanguages(LanguageListVO languages) {
		sendRequest(WebServiceType.WEBSERVICE_LANGUAGE_LIST, new JSONObject(), languages);
	}

	public void doRequestLocalization(LocalizationVL localization) {
		sendRequest(WebServiceType.WEBSERVICE_LOCALIZATION_LIST, localization);
	}

	public void doRequestSpecialtyList(SpecialtyVL specialties) {
		sendRequest(WebServiceType.WEBSERVICE_SPECIALTY_LIST, specialties);
	}

	public void doRequestAnalytics(AnalyticsVO analytics) {
		sendRequest(WebServiceType.WEBSERVICE_ANALYTICS, analytics);
	}

	public void doRequestServiceCheck(ServiceCheckVO serviceCheck) {
		sendRequest(WebServiceType.WEBSERVICE_SERVICE_CHECK, serviceCheck);
	}

	public void doRequestAcceptTerms(AcceptTermsResponse response) {
		sendRequest(WebServiceType.WEBSERVICE_ACCEPT_TERMS, response);
	}

	public void doRequestConclusionList(ConclusionListResponse response) {
		try {
			// Starts from the inner request JSON, or an empty object. org.json drops a key whose
			// value is put as null, so a null since date sends no sinceDate.
			JSONObject value = response.getRequest() != null ? response.getRequest().toMdkApiJson() : new JSONObject();
			value.put("sinceDate", response.getSinceDate());
			sendRequest(WebServiceType.WEBSERVICE_CONCLUSION_LIST, value, response);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	// Account

	public void doRequestLogin(ServerInfoVO serverInfo) {
		// Login sends only the user name and password from credentials.
		sendRequest(WebServiceType.WEBSERVICE_LOGIN, credentials(serverInfo), serverInfo);
	}

	public void doRequestRegister(ServerInfoVO serverInfo) {
		// Register adds the alias and Google id token to the credentials; a null one leaves its
		// key out.
		JSONObject value = credentials(serverInfo);
		try {
			value.put("alias", serverInfo.getAlias());
			value.put("googleIdToken", serverInfo.getGoogleIdToken());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		sendRequest(WebServiceType.WEBSERVICE_REGISTER, value, serverInfo);
	}

	public void doRequestForgotPassword(ServerInfoVO serverInfo) {
		sendRequest(WebServiceType.WEBSERVICE_FORGOT_PASSWORD, credentials(serverInfo), serverInfo);
	}

	public void doRequestLogout(ServerInfoVO serverInfo) {
		// Logout and account deletion send no parameters.
		sendRequest(WebServiceType.WEBSERVICE_LOGOUT, new JSONObject(), serverInfo);
	}

	public void doRequestDeleteAccount(ServerInfoVO serverInfo) {
		sendRequest(WebServiceType.WEBSERVICE_DELETE_ACCOUNT, new JSONObject(), serverInfo);
	}

	/** The user name and the hashed password being tried (or the stored ones when none is). */
	protected JSONObject credentials(ServerInfoVO serverInfo) {
		JSONObject value = new JSONObject();
		try {
			value.put("username", serverInfo.getNewUsername() != null ? serverInfo.getNewUsername() : serverInfo.getUsername());
			value.put("password", serverInfo.getNewPassword() != null ? serverInfo.getNewPassword() : serverInfo.getPassword());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return value;
	}

	// Chat groups

	public void doRequestRelations(ExternUserGroupVL groups) {
		sendRequest(WebServiceType.WEBSERVICE_RELATIONS, groups);
	}

	public void doRequestRelation(ExternUserGroupVO group) {
		// Only the group's id is sent, not its full JSON.
		JSONObject value = new JSONObject();
		try {
			value.put("externUserGroupId", group.getExternUserGroupId());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		sendRequest(WebServiceType.WEBSERVICE_RELATION, value, group);
	}

	public void doRequestChatLine(ChatLineResponse response) {
		// Chat lines and chat bot lines are built the same way and differ only in the method name.
		sendRequest(WebServiceType.WEBSERVICE_CHAT_LINE, response);
	}

	public void doRequestChatBot(ChatLineResponse response) {
		sendRequest(WebServiceType.WEBSERVICE_CHAT_BOT, response);
	}

	public void doRequestChangeProductGroup(ExternUserGroupVO group, GroupMemberRole role) {
		try {
			JSONObject value = group.toMdkApiJson();
			// Puts the role's value into the group's JSON; a null role leaves the role key out.
			value.put("role", role != null ? role.getValue() : null);
			sendRequest(WebServiceType.WEBSERVICE_CHANGE_PRODUCT_GROUP, value, group);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
