/*
 * Holds chat groups read from a reply's "relations" array and offers lookups, a member filter and
 * two newest-first orders. The filter returns a new list sharing the same group objects, while
 * sortByDate reorders this list in place.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/** Chat groups (relations between users). */
@SuppressWarnings("serial")
public class ExternUserGroupVL extends GenericVL<ExternUserGroupVO> {

	/** Most recent activity first. */
	public static final Comparator<ExternUserGroupVO> COMPARATOR_ACTIVITY = new Comparator<ExternUserGroupVO>() {
		@Override
		public int compare(ExternUserGroupVO first, ExternUserGroupVO second) {
			// Comparing second before first gives newest first; a missing date counts as 0, so
			// groups with no activity sort last.
			return Long.compare(time(second.getMaxActivityDate()), time(first.getMaxActivityDate()));
		}
	};

	private boolean fullSync;

	@Override
	protected ExternUserGroupVO newItem() {
		return new ExternUserGroupVO();
	}

	@Override
	protected String getJsonListKey() {
		return "relations";
	}

	/**
	 * Clears the sync date saved under this class's name, so the next getSinceDate for it gives 0.
	 */
	public static void removeSinceDate() {
		removeSinceDate(ExternUserGroupVL.class);
	}

	public boolean isFullSync() {
		return fullSync;
	}

	public void setFullSync(boolean fullSync) {
		this.fullSync = fullSync;
	}

	public boolean containsExternUserGroupWithId(String externUserGroupId) {
		for (ExternUserGroupVO group : this) {
			// A null id never matches, even against a group whose own id is null.
			if (externUserGroupId != null && externUserGroupId.equals(group.getExternUserGroupId())) {
				return true;
			}
		}
		return false;
	}

	public ExternUserGroupVL filterGroupsWhereExternUserIsMember(String externUserId) {
		ExternUserGroupVL result = new ExternUserGroupVL();
		for (ExternUserGroupVO group : this) {
			if (group.containsMember(externUserId)) {
				result.add(group);
			}
		}
		return result;
	}

	/** Latest group first, by the date each group was opened. */
	public void sortByDate() {
		Collections.sort(items, new Comparator<ExternUserGroupVO>() {
			@Override
			public int compare(ExternUserGroupVO first, ExternUserGroupVO second) {
				// A group without db data counts as date 0, so it sorts after all dated groups and
				// its getDate is never called.
				return Long.compare(time(second.getDbData() != null ? second.getDate() : null),
						time(first.getDbData() != null ? first.getDate() : null));
			}
		});
	}

	private static long time(Date date) {
		return date == null ? 0L : date.getTime();
	}
}
