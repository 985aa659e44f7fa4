/*
 * Keeps users as UserDO rows, one per externUserId, each holding the user's JSON and last-edited
 * date. It also sends user requests to the web service. getUserById and saveUser both look rows up
 * through findUser, so a save updates the row it finds instead of adding another. The do* methods
 * only hand WebServiceDAO a request type, an optional JSON value and an object; none of them
 * stores a reply here. Database errors are rethrown as IllegalStateException.
 */
package com.zenrolia.mediktor.lib.business;

import com.j256.ormlite.stmt.SelectArg;
import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.data.UserDO;
import com.zenrolia.mediktor.lib.model.vl.ExternUserVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserValuationVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.ws.ExternUserListResponse;
import com.zenrolia.mediktor.lib.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;


/** The users: kept on the device as the server last sent them (each stores itself), and asked for. */
public class ExternUserBO extends GenericBO {

	/**
	 * A null id returns null without a query. A missing row also gives null, and a found row is
	 * rebuilt from its stored JSON.
	 */
	public ExternUserVO getUserById(String externUserId) {
		if (externUserId == null) {
			return null;
		}
		UserDO data = findUser(externUserId);
		return data == null ? null : Utils.fromJson(data.getJson(), ExternUserVO.class);
	}

	/**
	 * Synchronized, so two saves on this object cannot both miss in findUser and create two rows.
	 * A user without an id is skipped silently. Only lastEdited and the JSON change on an existing
	 * row.
	 */
	public synchronized void saveUser(ExternUserVO user) {
		if (user.getExternUserId() == null) {
			return;
		}
		try {
			UserDO data = findUser(user.getExternUserId());
			if (data == null) {
				data = new UserDO();
				data.setExternUserId(user.getExternUserId());
			}
			data.setLastEdited(user.getLastEdited());
			data.setJson(Utils.toJson(user));
			daoOf(UserDO.class).createOrUpdate(data);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	protected UserDO findUser(String externUserId) {
		try {
			// SelectArg binds the id as a query parameter. queryForFirst returns the first match
			// or null.
			return daoOf(UserDO.class).queryBuilder().where().eq("externUserId", new SelectArg(externUserId)).queryForFirst();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sends the user's profile and gets it back as the server keeps it. */
	public void doGetExternUser(ExternUserVO user) {
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_EXTERNUSER, user);
	}

	public void doGetExternUserById(String externUserId) {
		// The value carries the id and a null group id. A new ExternUserVO goes with it as the
		// request's object.
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_EXTERNUSER, idValue(externUserId, null), new ExternUserVO());
	}

	public void doGetExternUserList(ExternUserVL users) {
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_EXTERNUSER_LIST, users);
	}

	/** The users this user has a relation with (their specialists, or patients). */
	public void doSyncRelations() {
		ExternUserVL users = new ExternUserVL();
		JSONObject value = new JSONObject();
		try {
			value.put("relations", true);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_EXTERNUSER_LIST, value, users);
	}

	public void doGetExternUserRelation(ExternUserListResponse response) {
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_EXTERNUSER_RELATION, response);
	}

	/** Tells the others in a group that this user is writing there (a null group: stopped). */
	public void doNotifyExternUserWriting(ExternUserVO user, String externUserGroupId) {
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_EXTERNUSER_WRITING,
				idValue(user.getExternUserId(), externUserGroupId), user);
	}

	public void doValuation(ExternUserValuationVO valuation) {
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_VALUATION, valuation);
	}

	/**
	 * Android's org.json put with a null value removes the key. A null group id is therefore left
	 * out of the JSON rather than sent as null.
	 */
	private static JSONObject idValue(String externUserId, String externUserGroupId) {
		JSONObject value = new JSONObject();
		try {
			value.put("externUserId", externUserId);
			value.put("externUserGroupId", externUserGroupId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return value;
	}
}
