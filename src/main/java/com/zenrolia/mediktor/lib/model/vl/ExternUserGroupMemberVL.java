/*
 * Keeps the default "list" key, so a reply object must hold its members under "list" or be a bare
 * array.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupMemberVO;

/** The members of a chat group. */
@SuppressWarnings("serial")
public class ExternUserGroupMemberVL extends GenericVL<ExternUserGroupMemberVO> {

	@Override
	protected ExternUserGroupMemberVO newItem() {
		return new ExternUserGroupMemberVO();
	}
}
