/*
 * Stores chat groups by loading group JSON as a relations reply, then reads them back through
 * ExternUserGroupDAO. The tests cover its queries by id, by status, by member, by status among
 * video products, and for all groups. Receiving an id again replaces the group's row and its
 * member rows, and removeGroup deletes both. Each test first restarts the library, which deletes
 * the ORMLite database file, so no rows carry over between tests.
 */
package com.zenrolia.mediktor.lib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenrolia.mediktor.lib.data.external.RecordingPeerConnection;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.support.GroupMemberRole;
import com.zenrolia.mediktor.lib.model.support.GroupStatus;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat groups stored through ORMLite, as a relations reply stores them. */
@RunWith(RobolectricTestRunner.class)
public class ExternUserGroupDAOTest {

	private final ExternUserGroupDAO dao = new ExternUserGroupDAO();

	@Before
	public void startLibrary() {
		// Restarting deletes the database file, so each test begins with no stored groups.
		RecordingPeerConnection.startLibrary();
	}

	/**
	 * Builds one group's JSON as a relations reply carries it, with a fixed date of 1000 ms and
	 * lastEdited 5. The first member id becomes OWNER and the rest ADMIN, so ("g1", ...,
	 * "patient", "doctor") gives patient OWNER and doctor ADMIN.
	 */
	private static void receiveGroup(String id, int status, String productId, String... memberIds) throws Exception {
		JSONObject group = new JSONObject().put("externUserGroupId", id).put("groupStatus", status)
				.put("productId", productId).put("date", 1000L).put("lastEdited", 5L).put("myDescription", "Chat " + id);
		org.json.JSONArray members = new org.json.JSONArray();
		for (int i = 0; i < memberIds.length; i++) {
			members.put(new JSONObject().put("externUserId", memberIds[i]).put("role", i == 0 ? GroupMemberRole.OWNER.getValue() : GroupMemberRole.ADMIN.getValue()));
		}
		group.put("externUserGroupMembers", members);
		// The loaded VO is discarded. Loading under WEBSERVICE_RELATIONS is what writes the group
		// and its members to the database that the DAO queries read.
		new ExternUserGroupVO().loadDataFromService(WebServiceType.WEBSERVICE_RELATIONS, group);
	}

	@Test
	public void aReceivedGroupIsStoredWithItsMembersAndReadBack() throws Exception {
		receiveGroup("g1", GroupStatus.OPEN.getValue(), "1", "patient", "doctor");

		ExternUserGroupVO stored = dao.getGroupById("g1");
		assertNotNull(stored);
		assertEquals("Chat g1", stored.getMyDescription());
		assertEquals(GroupStatus.OPEN, stored.getStatus());
		// The stored date keeps the epoch milliseconds, 1000, exactly.
		assertEquals(1000L, stored.getDate().getTime());
		assertEquals(2, stored.getMembers().size());
		// Members come back in the order received, so index 1 is the second id passed, with its
		// ADMIN role.
		assertEquals("doctor", stored.getMembers().get(1).getExternUserId());
		assertEquals(GroupMemberRole.ADMIN, stored.getMembers().get(1).getRole());
		assertTrue(stored.containsMember("doctor"));
	}

	@Test
	public void groupsAreFoundByStatusMemberAndVideoProduct() throws Exception {
		receiveGroup("open-chat", GroupStatus.OPEN.getValue(), "1", "me", "doctor");
		receiveGroup("open-video", GroupStatus.OPEN.getValue(), "5", "me", "nurse");
		receiveGroup("closed-video", GroupStatus.CLOSED.getValue(), "6", "me", "doctor");

		assertEquals(2, dao.getGroupsWithStatus(GroupStatus.OPEN).size());
		// Of the two open groups, only open-video, with product "5", is returned. open-chat, with
		// product "1", is left out.
		ExternUserGroupVL video = dao.getRTCGroupsWithStatus(GroupStatus.OPEN);
		assertEquals(1, video.size());
		assertEquals("open-video", video.get(0).getExternUserGroupId());
		// Member queries ignore status: the doctor is found in open-chat and closed-video, but not
		// in open-video.
		ExternUserGroupVL withDoctor = dao.getGroupsWithMember("doctor");
		assertEquals(2, withDoctor.size());
		assertFalse(withDoctor.containsExternUserGroupWithId("open-video"));
	}

	@Test
	public void aGroupReceivedAgainReplacesItsRowAndMembersAndRemovalDeletesBoth() throws Exception {
		receiveGroup("g1", GroupStatus.OPEN.getValue(), "1", "patient", "doctor");
		// Same id again, now closed and with the patient as its only member.
		receiveGroup("g1", GroupStatus.CLOSED.getValue(), "1", "patient");

		assertEquals(1, dao.getAllGroups().size());
		ExternUserGroupVO stored = dao.getGroupById("g1");
		assertEquals(GroupStatus.CLOSED, stored.getStatus());
		assertEquals(1, stored.getMembers().size());
		// The doctor's member row is gone, since no stored group lists the doctor any more.
		assertTrue(dao.getGroupsWithMember("doctor").isEmpty());

		dao.removeGroup(stored);
		assertNull(dao.getGroupById("g1"));
		// removeGroup also drops the group's member rows, so the patient is found in no group.
		assertTrue(dao.getGroupsWithMember("patient").isEmpty());
	}
}
