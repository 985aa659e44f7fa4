/*
 * Reads and writes chat groups and their members in two tables, linked by the externUserGroupId
 * string rather than the generated row id. Every query turns its rows into ExternUserGroupVO
 * objects through toList. saveGroup writes the group row and then rebuilds its member rows.
 * removeGroup and removeAllGroups delete from both tables. The writing methods are synchronized on
 * this object, and each SQLException is rethrown as an IllegalStateException.
 */
package com.zenrolia.mediktor.lib.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.model.data.GroupDO;
import com.zenrolia.mediktor.lib.model.data.GroupUserDO;
import com.zenrolia.mediktor.lib.model.support.GroupStatus;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupMemberVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/** The chat groups and their members, stored through ORMLite. */
public class ExternUserGroupDAO {

	/** Products whose groups are video-call (RTC) groups. */
	private static final List<String> RTC_PRODUCT_IDS = Arrays.asList("5", "6");

	/**
	 * The DAO comes back untyped from the app's helper, so the cast to the typed Dao is unchecked;
	 * it is fetched again on every call.
	 */
	@SuppressWarnings("unchecked")
	protected Dao<GroupDO, Integer> groupDao() throws SQLException {
		return MediktorCoreApp.getInstance().getHelper().getEntityDao(GroupDO.class);
	}

	@SuppressWarnings("unchecked")
	protected Dao<GroupUserDO, Integer> memberDao() throws SQLException {
		return MediktorCoreApp.getInstance().getHelper().getEntityDao(GroupUserDO.class);
	}

	/**
	 * The new row has id 0 until it is stored, which is what saveGroup compares against.
	 */
	public GroupDO getNewGroupData() {
		return new GroupDO();
	}

	public ExternUserGroupVO getGroupById(String externUserGroupId) {
		// A null id returns null without querying.
		if (externUserGroupId == null) {
			return null;
		}
		try {
			GroupDO data = groupDao().queryBuilder().where().eq("externUserGroupId", new SelectArg(externUserGroupId)).queryForFirst();
			return data == null ? null : new ExternUserGroupVO(data);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns every stored group; an empty table gives an empty list.
	 */
	public ExternUserGroupVL getAllGroups() {
		try {
			return toList(groupDao().queryForAll());
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public ExternUserGroupVL getGroupsWithStatus(GroupStatus status) {
		try {
			return toList(groupDao().queryBuilder().where().eq("status", new SelectArg(status)).query());
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Matches the given status and a productId in RTC_PRODUCT_IDS; each id is bound as its own
	 * argument.
	 */
	public ExternUserGroupVL getRTCGroupsWithStatus(GroupStatus status) {
		try {
			return toList(groupDao().queryBuilder().where().eq("status", new SelectArg(status))
					.and().in("productId", rtcProductArgs()).query());
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Closed groups, latest closed first, closed after the given date; at most limit of them. */
	public ExternUserGroupVL getClosedGroupsOrderedByCloseDate(Long limit, Long minCloseDate) {
		try {
			QueryBuilder<GroupDO, Integer> query = groupDao().queryBuilder();
			// minCloseDate is epoch milliseconds. gt is strict, so a group closed at exactly that
			// instant is left out; null filters on status alone.
			if (minCloseDate != null) {
				query.where().eq("status", new SelectArg(GroupStatus.CLOSED)).and().gt("closeDate", new SelectArg(new java.util.Date(minCloseDate)));
			} else {
				query.where().eq("status", new SelectArg(GroupStatus.CLOSED));
			}
			// Descending, so the latest closed group comes first.
			query.orderBy("closeDate", false);
			// A null limit returns every match.
			if (limit != null) {
				query.limit(limit);
			}
			return toList(query.query());
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public ExternUserGroupVL getGroupsWithMember(String externUserId) {
		try {
			QueryBuilder<GroupUserDO, Integer> members = memberDao().queryBuilder();
			// Builds a subquery of the group ids this user belongs to. The outer IN keeps each
			// group once, even if a member row repeats.
			members.selectColumns("externUserGroupId").where().eq("externUserId", new SelectArg(externUserId));
			return toList(groupDao().queryBuilder().where().in("externUserGroupId", members).query());
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores the group and replaces its stored members with the ones it holds. */
	public synchronized void saveGroup(ExternUserGroupVO group) {
		GroupDO data = group.getDbData();
		// A group with no row data or no group id is not stored.
		if (data == null || data.getExternUserGroupId() == null) {
			return;
		}
		try {
			// The id column is unique. A stored row with the same group id but a different
			// generated id, such as stored id 7 against a new object's id 0, is deleted first, so
			// the insert does not clash with it.
			GroupDO stored = groupDao().queryBuilder().where().eq("externUserGroupId", new SelectArg(data.getExternUserGroupId())).queryForFirst();
			if (stored != null && stored.getId() != data.getId()) {
				groupDao().delete(stored);
			}
			groupDao().createOrUpdate(data);
			// Members are deleted and written again, so members missing from the object are
			// dropped. Each one gets a fresh row.
			deleteMembers(data.getExternUserGroupId());
			for (ExternUserGroupMemberVO member : group.getMembers()) {
				GroupUserDO memberData = new GroupUserDO();
				memberData.setExternUserGroupId(data.getExternUserGroupId());
				memberData.setExternUserId(member.getExternUserId());
				memberData.setRole(member.getRole());
				memberDao().create(memberData);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void removeGroup(ExternUserGroupVO group) {
		String groupId = group.getExternUserGroupId();
		// A group with no id deletes nothing.
		if (groupId == null) {
			return;
		}
		try {
			DeleteBuilder<GroupDO, Integer> delete = groupDao().deleteBuilder();
			delete.where().eq("externUserGroupId", new SelectArg(groupId));
			delete.delete();
			deleteMembers(groupId);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Empties both tables.
	 */
	public synchronized void removeAllGroups() {
		try {
			groupDao().deleteBuilder().delete();
			memberDao().deleteBuilder().delete();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Callers catch the SQLException; the saving and removing methods that call this hold the
	 * object's lock.
	 */
	protected void deleteMembers(String externUserGroupId) throws SQLException {
		DeleteBuilder<GroupUserDO, Integer> delete = memberDao().deleteBuilder();
		delete.where().eq("externUserGroupId", new SelectArg(externUserGroupId));
		delete.delete();
	}

	/**
	 * One SelectArg per id, in list order; the two ids give an array of two.
	 */
	protected Object[] rtcProductArgs() {
		Object[] args = new Object[RTC_PRODUCT_IDS.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = new SelectArg(RTC_PRODUCT_IDS.get(i));
		}
		return args;
	}

	/**
	 * Keeps the row order of the query.
	 */
	protected ExternUserGroupVL toList(List<GroupDO> rows) {
		ExternUserGroupVL result = new ExternUserGroupVL();
		for (GroupDO row : rows) {
			result.add(new ExternUserGroupVO(row));
		}
		return result;
	}
}
